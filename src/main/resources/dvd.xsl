<?xml version="1.0" encoding="UTF-8"?>
<!-- The collection as an HTML table: XslExportDialog hands in a dvdlist of dvd elements. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/dvdlist">
<html>
<head><title>DVD Collection</title></head>
<body>
<h1>DVD Collection</h1>
<p><xsl:value-of select="count(dvd)"/> titles</p>
<table border="1" cellpadding="3">
<tr><th>Title</th><th>Director</th><th>Studio</th><th>Released</th><th>Runtime</th><th>Rating</th><th>Genre</th><th>Location</th><th>ASIN</th></tr>
<xsl:for-each select="dvd">
<tr>
<td><xsl:value-of select="@title"/></td>
<td><xsl:value-of select="director"/></td>
<td><xsl:value-of select="studio"/></td>
<td><xsl:value-of select="released"/></td>
<td><xsl:value-of select="runtime"/></td>
<td><xsl:value-of select="age_rating"/></td>
<td><xsl:value-of select="genre/@pri"/></td>
<td><xsl:value-of select="location"/></td>
<td><xsl:value-of select="@asin"/></td>
</tr>
</xsl:for-each>
</table>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
