package com.talrotix.helpers;

import com.talrotix.amazon.DvdItem;
import com.talrotix.util.AppLogger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class CoverImages {
	private static AppLogger logger = AppLogger.forClass(CoverImages.class);
	
	/**
	 * save an image supplied by the user, and insure it is no larger than a given size.
	 * Also, adjust the DVD item to point to the installed cover image.  Note that
	 * we do not install smaller versions of very small, user-supplied images.
	 * @param coverImgFile the image file supplied by the user
	 * @param dvd the newly added DVD item that the image corresponds to
	 * @return true if the image was successfully saved
	 */
	public static boolean saveCover(File coverImgFile, DvdItem dvd) {
		try {
			// if user did not say an image file to install, do nothing
			if (coverImgFile == null) return false;
			
			// get non-default image data (block until we're done loading)
			// exit if there is a problem loading
			Image image = loadImage( coverImgFile.toURL() );
			if (image == null) return false;
			
			// get image dimensions
			int w = image.getWidth(null), h = image.getHeight(null);
	
			// point the DVD item at the image file name
			dvd.setImgLarge(coverImgFile.getName());
			dvd.setImgSmall(coverImgFile.getName());
	
			// if image is already small enough, make a copy in both large and small directories
			if ( w <= 110 && h <= 140) {
				copyToImageDir( "large", coverImgFile );
				copyToImageDir( "small", coverImgFile );			
			} else {
				// if it is too large, then copy the large image and scale down
				copyToImageDir( "large", coverImgFile );

				// figure out where to scale the image file we load from the user.  we never
				// scale the small image beyond 110x140
				int new_w = 110, new_h = 140;
				double wratio = (double)new_w/(double)new_h, iratio = (double)w/(double)h;
				if (wratio < iratio) new_h = (int)(new_w / iratio);
				else new_w = (int)(new_h * iratio);
				
				// this will be the small directory image file we save the scaled-down image to
				File smallCoverImage = new File(AppConfig.getDataDir() + "/images/small/" + coverImgFile.getName());

				// actually create the image at the scaled size with a white background, and 
				// write the jpeg out to the correct location.  the file extension is forced
				// to be jpg.
				String fullpath = smallCoverImage.getAbsolutePath();
				int dot = fullpath.lastIndexOf('.');
				fullpath = (dot > fullpath.lastIndexOf(File.separatorChar) ? fullpath.substring(0, dot) : fullpath) + ".jpg";
				dvd.setImgSmall(new File(fullpath).getName());
				BufferedImage bi = new BufferedImage(new_w, new_h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = bi.createGraphics();
				g2.setColor( new Color(255,255,255) );
				g2.fillRect(0,0, new_w, new_h);
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);  
				g2.drawImage(image, 0,0, new_w, new_h, null);
				g2.dispose();
				ImageIO.write(bi, "jpg", new File(fullpath));
			}
			return true;
		} catch (Exception e) {
			logger.warnWithThrowable( "unexpected error ", e );
			return false;
		}
	}

	/**
	 * install a user-supplied image to one of the data image directories
	 * @param size the size of the corresponding image directory relative to the "images" directory ("large" or "small")
	 * @param coverImgFile the image file supplied by the user.  The name will be used when creating the new file.
	 */
	public static void copyToImageDir( String size, File coverImgFile ) {
		String newFile = "";
		try {
			// create new file in appropriate location
			String fname = coverImgFile.getName();
			newFile = AppConfig.getDataDir() + "/images/" + size + "/" + fname;
			// copy
			InputStream is = new FileInputStream(coverImgFile);
			try {
				OutputStream os = new FileOutputStream( newFile );
				try {
					AppSetup.copyStream(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			logger.errorWithThrowable( "installing image from " + coverImgFile.getAbsolutePath()
					+ " to " + newFile, e );
		}
	}
	
	/**
	 * Get a java.awt.image for a given URL, and block until it is loaded.
	 * @param url the URL of the desired image
	 * @return null if url is null (or any other error occurs), or the loaded image
	 */
	public static Image loadImage( URL url ) {
		if (url == null) return null;
		// get non-default image data
		Image image = Toolkit.getDefaultToolkit().getImage( url );
		if ( image == null ) return null;
		MediaTracker mt = new MediaTracker( AppSetup.mainFrame );
		mt.addImage( image, 0 );
		// block until fully loaded
		try {
			mt.waitForID( 0 );			
		} catch (InterruptedException e) {
			return null;
		}
		if (mt.isErrorID( 0 )) return null;
		return image;
	}
}
