<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="feedback"/>

	<xsl:template match="/">
		<div class="textEditor">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="UpdateText"/>
				<textarea name="editText" rows="25" cols="90"><xsl:value-of select="text"/></textarea>
				<br/>
				<input type="submit" value="Update text"/>
			</form>
		</div>
	</xsl:template>
</xsl:stylesheet>
