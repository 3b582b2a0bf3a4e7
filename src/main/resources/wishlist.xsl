<?xml version="1.0" encoding="UTF-8"?>
<!-- The wish list as an HTML table: WishListPanel.exportWishList hands in a wishlist of dvd elements. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/wishlist">
<html>
<head><title>Wish List</title></head>
<body>
<h1>Wish List</h1>
<table border="1" cellpadding="3">
<tr><th>Title</th><th>Release Date</th><th>ASIN</th></tr>
<xsl:for-each select="dvd">
<tr>
<td><xsl:choose>
<xsl:when test="@amazonUrl"><a href="{@amazonUrl}"><xsl:value-of select="@title"/></a></xsl:when>
<xsl:otherwise><xsl:value-of select="@title"/></xsl:otherwise>
</xsl:choose></td>
<td><xsl:value-of select="@releaseDate"/></td>
<td><xsl:value-of select="@asin"/></td>
</tr>
</xsl:for-each>
</table>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
