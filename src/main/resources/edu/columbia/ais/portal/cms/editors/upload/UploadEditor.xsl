<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="contentType"/>
	<xsl:param name="downloadActionURL"/>
	<xsl:param name="fileSize"/>
	<xsl:param name="feedback"/>

	<xsl:template match="/">
		<div class="uploadEditor">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<table>
				<tr><th>Content type</th><td class="contentType"><xsl:value-of select="$contentType"/></td></tr>
				<tr><th>Size (bytes)</th><td class="fileSize"><xsl:value-of select="$fileSize"/></td></tr>
				<tr><th>Data</th><td><a class="download" href="{$downloadActionURL}">Download</a></td></tr>
			</table>
			<form method="post" action="{$baseActionURL}" enctype="multipart/form-data">
				<input type="hidden" name="editorCommand" value="DoUpload"/>
				Replace with: <input type="file" name="fUploadFile"/>
				<input type="submit" value="Upload"/>
			</form>
		</div>
	</xsl:template>
</xsl:stylesheet>
