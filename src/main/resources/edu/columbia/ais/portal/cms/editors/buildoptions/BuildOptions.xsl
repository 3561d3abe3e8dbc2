<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" exclude-result-prefixes="rdf">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="filePath"/>
	<xsl:param name="feedback"/>

	<!-- the metadata's RDF/XML: the properties are found by their local names (hidden, replacement,
	     and the Include resources of the includes bag, each with location, data and metadata), written
	     as elements or as property attributes -->
	<xsl:template match="/">
		<xsl:variable name="hidden" select="(//*[local-name() = 'hidden'] | //@*[local-name() = 'hidden'])[1]"/>
		<xsl:variable name="replacement" select="(//*[local-name() = 'replacement'] | //@*[local-name() = 'replacement'])[1]"/>
		<div class="buildOptions">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<p>Build options of <xsl:value-of select="$filePath"/></p>
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="UpdateOptions"/>
				<p>
					<input type="checkbox" name="hidden" value="true">
						<xsl:if test="string($hidden) = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
					</input>
					Hidden (the file's outputs are not built)
				</p>
				<p>Replace with (repository path): <input type="text" size="60" name="replaceWith" value="{$replacement}"/></p>
				<table>
					<tr><th>Include (repository path, blank removes it)</th><th>Data</th><th>Metadata</th></tr>
					<!-- in the bag's order: its members rdf:_1, rdf:_2... name their Include resources' nodes -->
					<xsl:for-each select="//rdf:*[starts-with(local-name(), '_')]">
						<xsl:sort select="substring(local-name(), 2)" data-type="number"/>
						<xsl:variable name="id" select="position()"/>
						<xsl:for-each select="//*[@rdf:nodeID = current()/@rdf:nodeID][*[local-name() = 'location'] or @*[local-name() = 'location']]">
							<xsl:call-template name="include">
								<xsl:with-param name="id" select="$id"/>
								<xsl:with-param name="location" select="(*[local-name() = 'location'] | @*[local-name() = 'location'])[1]"/>
								<xsl:with-param name="data" select="string((*[local-name() = 'data'] | @*[local-name() = 'data'])[1])"/>
								<xsl:with-param name="metadata" select="string((*[local-name() = 'metadata'] | @*[local-name() = 'metadata'])[1])"/>
							</xsl:call-template>
						</xsl:for-each>
					</xsl:for-each>
					<xsl:call-template name="include">
						<xsl:with-param name="id" select="'new'"/>
						<xsl:with-param name="data" select="'true'"/>
					</xsl:call-template>
				</table>
				<input type="submit" value="Update"/>
			</form>
		</div>
	</xsl:template>

	<xsl:template name="include">
		<xsl:param name="id"/>
		<xsl:param name="location"/>
		<xsl:param name="data"/>
		<xsl:param name="metadata"/>
		<tr>
			<td><input type="text" size="60" name="include:{$id}" value="{$location}"/></td>
			<td>
				<input type="checkbox" name="include_data:{$id}" value="true">
					<xsl:if test="$data = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
				</input>
			</td>
			<td>
				<input type="checkbox" name="include_metadata:{$id}" value="true">
					<xsl:if test="$metadata = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
				</input>
			</td>
		</tr>
	</xsl:template>
</xsl:stylesheet>
