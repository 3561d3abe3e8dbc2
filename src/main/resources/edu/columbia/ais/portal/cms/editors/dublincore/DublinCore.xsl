<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="mode" select="'basic'"/>
	<xsl:param name="feedback"/>

	<!-- Dublin Core 1.0, the namespace of Jena's DC_10 that UpdateMetadata writes -->
	<xsl:variable name="dc" select="'http://purl.org/dc/elements/1.0/'"/>

	<xsl:template match="/">
		<div class="dublinCore">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="ChangeMode"/>
				<xsl:choose>
					<xsl:when test="$mode = 'advanced'">
						<input type="hidden" name="mode" value="basic"/>
						<input type="submit" value="Basic fields"/>
					</xsl:when>
					<xsl:otherwise>
						<input type="hidden" name="mode" value="advanced"/>
						<input type="submit" value="All fields"/>
					</xsl:otherwise>
				</xsl:choose>
			</form>
			<!-- every field is sent on each update (a missing one would be removed): the fields of the
			     other mode go as hidden inputs -->
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="UpdateMetadata"/>
				<table>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'title'"/><xsl:with-param name="basic" select="true()"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'creator'"/><xsl:with-param name="basic" select="true()"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'subject'"/><xsl:with-param name="basic" select="true()"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'description'"/><xsl:with-param name="basic" select="true()"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'date'"/><xsl:with-param name="basic" select="true()"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'publisher'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'contributor'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'type'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'format'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'identifier'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'source'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'language'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'relation'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'coverage'"/></xsl:call-template>
					<xsl:call-template name="field"><xsl:with-param name="name" select="'rights'"/></xsl:call-template>
				</table>
				<input type="submit" value="Update"/>
			</form>
		</div>
	</xsl:template>

	<!-- the field's value, written as an element or as a property attribute in the RDF/XML -->
	<xsl:template name="field">
		<xsl:param name="name"/>
		<xsl:param name="basic" select="false()"/>
		<xsl:variable name="value" select="(//*[namespace-uri() = $dc and local-name() = $name] | //@*[namespace-uri() = $dc and local-name() = $name])[1]"/>
		<xsl:choose>
			<xsl:when test="$basic or $mode = 'advanced'">
				<tr>
					<th><xsl:value-of select="$name"/></th>
					<td><input type="text" size="60" name="{$name}" value="{$value}"/></td>
				</tr>
			</xsl:when>
			<xsl:otherwise>
				<input type="hidden" name="{$name}" value="{$value}"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
