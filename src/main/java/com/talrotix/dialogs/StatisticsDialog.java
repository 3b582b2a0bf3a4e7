/*
 * Builds a statistics window: four 3D pie charts filled from the rating, genre, decade and aspect
 * tallies of DvdStatistics, plus actor and director tables. initComponents must run first, because
 * it creates the 3x2 chart panel and puts the director and actor panels in it. The constructor
 * then appends the four charts, so the grid reads director, actor, then the charts in the order
 * they are added. Clicking the actor table's header re-sorts that table through its
 * ActorTableModel.
 */
package com.talrotix.dialogs;

import com.talrotix.data.DataStore;
import com.talrotix.helpers.Setup;
import com.talrotix.helpers.NamedCounter;
import com.talrotix.helpers.DvdStatistics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class StatisticsDialog extends JDialog
{
	/**
	 * create the statistics dialog with its charts and tables.
	 *
	 * @param parent the parent
	 * @param modal is this a modal dialog
	 */
	public StatisticsDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		// Center in parent
		setLocationRelativeTo(parent);
		getRootPane().setDefaultButton(okButton);
		// set tooltip
		actorTable.getTableHeader().setToolTipText("Click to sort, Shift-Click for descending");
		// The listener is added while the placeholder model is still installed. sortByColumn's
		// cast to ActorTableModel works only because the constructor swaps that model in below,
		// before the dialog can be shown.
		actorTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				sortByColumn(evt);
			}
		});
		// add the statistics

		DefaultPieDataset ratingData = new DefaultPieDataset();
		DefaultPieDataset genreData = new DefaultPieDataset();
		DefaultPieDataset decadeData = new DefaultPieDataset();
		DefaultPieDataset aspectData = new DefaultPieDataset();

		// Every list element is cast to NamedCounter, so any other type throws ClassCastException.
		// setValue on a label already present replaces its value, so with duplicate labels only
		// the last weight is kept.
		ArrayList data = DvdStatistics.getRatingTallies();
		NamedCounter lv;
		for (int i = 0; i < data.size(); i++)
		{
			lv = (NamedCounter) data.get(i);
			// Counts are boxed as Double because the dataset holds a Number per label. For
			// example, counts of 3 and 1 draw slices of 75 and 25 percent.
			ratingData.setValue(lv.name, new Double(lv.count));
		}

		JFreeChart chart = createMpaaChart(ratingData);
		ChartPanel cPanel = new ChartPanel(chart);
		// This chart asks for 400x350 and the others for 500x450. GridLayout makes every cell as
		// big as the largest preferred size, so the chart panel prefers about 1000x1350 and
		// scrolls inside the 900x700 window.
		cPanel.setPreferredSize(new Dimension(400, 350));
		chartPanel.add(cPanel);

		data = DvdStatistics.getGenreTallies();
		for (int i = 0; i < data.size(); i++)
		{
			lv = (NamedCounter) data.get(i);
			genreData.setValue(lv.name, new Double(lv.count));
		}
		// The chart titled "Genres" is filled from getGenreTallies.
		chart = createGenreChart(genreData);

		cPanel = new ChartPanel(chart);
		cPanel.setPreferredSize(new Dimension(500, 450));
		chartPanel.add(cPanel);

		data = DvdStatistics.getDecadeTallies();
		for (int i = 0; i < data.size(); i++)
		{
			lv = (NamedCounter) data.get(i);
			decadeData.setValue(lv.name, new Double(lv.count));
		}

		chart = createPieChart(decadeData, "Decade of Release");

		cPanel = new ChartPanel(chart);
		cPanel.setPreferredSize(new Dimension(500, 450));
		chartPanel.add(cPanel);

		data = DvdStatistics.getAspectTallies();
		for (int i = 0; i < data.size(); i++)
		{
			lv = (NamedCounter) data.get(i);
			aspectData.setValue(lv.name, new Double(lv.count));
		}
		// The chart titled "Video Aspect Ratios" is filled from getAspectTallies.
		chart = createPieChart(aspectData, "Video Aspect Ratios");

		cPanel = new ChartPanel(chart);
		cPanel.setPreferredSize(new Dimension(500, 450));
		chartPanel.add(cPanel);

		// actor totals
		ActorTableModel actorTableModel = new ActorTableModel(DvdStatistics.getTopActorPairs());
		// Replaces the four-row placeholder from initComponents; header sorting depends on this
		// table holding an ActorTableModel.
		actorTable.setModel(actorTableModel);

		// director totals
		DirectorTableModel directorTableModel = new DirectorTableModel(DvdStatistics.getDirectorTallies());
		directorTable.setModel(directorTableModel);

		setSize(900, 700);
	}

	/** create a pie chart */
	private JFreeChart createPieChart(PieDataset data, String title)
	{
		// The three flags turn the legend and tooltips on and URL generation off.
		JFreeChart chart = ChartFactory.createPieChart3D(
			title, data, true, true, false);

		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		// The start angle sets where the first slice begins, the depth factor makes the 3D depth a
		// tenth of the plot height, and alpha 0.5 draws the slices half transparent.
		plot.setStartAngle(290);
		plot.setDepthFactor(0.1);
		plot.setForegroundAlpha(0.5f);
		// An empty dataset shows this message instead of a pie.
		plot.setNoDataMessage("No data available");
		return chart;
	}

	/** create a pie chart */
	private JFreeChart createMpaaChart(PieDataset data)
	{
		JFreeChart chart = ChartFactory.createPieChart3D(
			"MPAA Ratings", data, true, true, false);

		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		plot.setStartAngle(290);
		plot.setDepthFactor(0.1);
		plot.setForegroundAlpha(0.5f);
		plot.setNoDataMessage("No data available");
		return chart;
	}

	/** create a pie chart */
	private JFreeChart createGenreChart(PieDataset data)
	{
		JFreeChart chart = ChartFactory.createPieChart3D(
			"Genres", data, true, true, false);

		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		plot.setStartAngle(290);
		plot.setDepthFactor(0.1);
		plot.setForegroundAlpha(0.5f);
		plot.setNoDataMessage("No data available");
		return chart;
	}

	/**
	 * called when the user clicks on a header cell
	 * @param evt the mouse event
	 */
	private void sortByColumn(MouseEvent evt)
	{
		// A click to the right of the last column gives -1, and converting -1 keeps it -1, so the
		// check below ignores that click. Mapping to the model index keeps sorting right after the
		// user drags columns into a new order.
		int viewColumn = actorTable.getColumnModel().getColumnIndexAtX(evt.getX());
		int column = actorTable.convertColumnIndexToModel(viewColumn);
		if (evt.getClickCount() == 1 && column != -1)
		{
			// No Shift means ascending and Shift means descending, as the header tooltip says.
			// Since only a click count of 1 sorts, a double click sorts once, on its first click.
			boolean ascending = (evt.getModifiers() & InputEvent.SHIFT_MASK) == 0;
			((ActorTableModel)actorTable.getModel()).sortRows(column, ascending);
		}
	}

	/**
	 * Init the components in the dialog.  This method is called from
	 * within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		buttonPanel = new JPanel();
		okButton = new JButton();
		chartScroll = new JScrollPane();
		chartPanel = new JPanel();
		directorPanel = new JPanel();
		directorLabel = new JLabel();
		directorScroll = new JScrollPane();
		directorTable = new JTable();
		actorPanel = new JPanel();
		actorScroll = new JScrollPane();
		actorTable = new JTable();
		actorLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		buttonPanel.setBorder(new EtchedBorder());
		okButton.setText("ok");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				closeDialog(evt);
			}
		});

		buttonPanel.add(okButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Three rows of two cells: the director and actor panels added below fill the first row,
		// and the constructor's four charts fill the other two.
		chartPanel.setLayout(new GridLayout(3,2));

		directorPanel.setLayout(new BorderLayout());

		directorLabel.setText("Director Totals");
		directorPanel.add(directorLabel, BorderLayout.NORTH);

		directorScroll.setPreferredSize(new Dimension(300, 250));
		// A four-by-four model with empty cells, there only until the constructor installs a
		// DirectorTableModel.
		directorTable.setModel(new DefaultTableModel(
			new Object [][]
		    {
				{null, null, null, null},
		        {null, null, null, null},
		        {null, null, null, null},
		        {null, null, null, null}
			},
			new String []
			{
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		directorTable.setShowHorizontalLines(false);
		directorTable.setShowVerticalLines(false);
		directorScroll.setViewportView(directorTable);

		directorPanel.add(directorScroll, BorderLayout.CENTER);
		chartPanel.add(directorPanel);

		actorPanel.setLayout(new BorderLayout());

		actorScroll.setPreferredSize(new Dimension(400, 250));
		actorTable.setModel(new DefaultTableModel(
			new Object [][]
			{
				{null, null, null, null},
		        {null, null, null, null},
		        {null, null, null, null},
		        {null, null, null, null}
			},
			new String []
		    {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}
		));
		actorTable.setShowHorizontalLines(false);
		actorTable.setShowVerticalLines(false);
		actorScroll.setViewportView(actorTable);

		actorPanel.add(actorScroll, java.awt.BorderLayout.CENTER);

		actorLabel.setText("Actor Totals");
		actorPanel.add(actorLabel, java.awt.BorderLayout.NORTH);

		chartPanel.add(actorPanel);

		chartScroll.setViewportView(chartPanel);

		getContentPane().add(chartScroll, BorderLayout.CENTER);

		pack();
	}

	/**
	 * close the dialog
	 *
	 * @param evt the action
	 */
	private void closeDialog(ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * start the dialog
	 *
	 * @param args command line args - not used
	 */
	public static void main(String args[])
	{
		try
		{
			// If initialize returns false, the program ends before any records are loaded.
			if (!Setup.initialize())
				System.exit(0);
			// Records load before the dialog is built, because the constructor queries
			// DvdStatistics as soon as it runs.
			DataStore.getInstance().loadRecords();

			StatisticsDialog dialog = new StatisticsDialog(new JFrame(), true);
			// On this standalone start, the window control ends the whole JVM. This runs alongside
			// the DISPOSE_ON_CLOSE set in initComponents.
			dialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent we)
				{
					System.exit(0);
				}
			});
			// show() on this modal dialog blocks until it closes, and the exit after it then ends
			// the program.
			dialog.show();
			System.exit(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Variables declaration - do not modify
	private JTable actorTable;
	private JTable directorTable;
	private JPanel chartPanel;
	private JLabel directorLabel;
	private JLabel actorLabel;
	private JPanel directorPanel;
	private JPanel actorPanel;
	private JPanel buttonPanel;
	private JScrollPane directorScroll;
	private JScrollPane actorScroll;
	private JScrollPane chartScroll;
	private JButton okButton;
	// End of variables declaration
}
