<?xml version="1.0" encoding="UTF-8"?>
<!--
	The vCard editor's page, rendered from the RDF/XML of the file's metadata: the card is the
	object of the metadata's cu:VCARD property, and each of its vCard types is a property whose
	node holds the value. The screen parameter (ChangeScreen) picks the part shown.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
	xmlns:cu="http://www.university.example/sws/xmlns/cuvcard#"
	exclude-result-prefixes="rdf cu">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="downloadActionURL"/>
	<xsl:param name="random"/>
	<xsl:param name="screen" select="'general'"/>
	<xsl:param name="feedback"/>

	<xsl:key name="node" match="rdf:Description[@rdf:nodeID]" use="@rdf:nodeID"/>
	<xsl:key name="about" match="rdf:Description[@rdf:about]" use="@rdf:about"/>

	<xsl:variable name="link" select="(//rdf:Description/cu:VCARD)[1]"/>
	<xsl:variable name="card" select="key('node', $link/@rdf:nodeID) | key('about', $link/@rdf:resource)"/>

	<xsl:template match="/">
		<div class="vcardEditor">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<xsl:choose>
				<xsl:when test="$link">
					<form method="post" action="{$baseActionURL}">
						<input type="hidden" name="editorCommand" value="ChangeScreen"/>
						<select name="screen">
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'general'"/><xsl:with-param name="label" select="'Card'"/></xsl:call-template>
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'tel'"/><xsl:with-param name="label" select="'Telephones'"/></xsl:call-template>
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'email'"/><xsl:with-param name="label" select="'Email'"/></xsl:call-template>
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'adr'"/><xsl:with-param name="label" select="'Addresses'"/></xsl:call-template>
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'org'"/><xsl:with-param name="label" select="'Organization'"/></xsl:call-template>
							<xsl:call-template name="screenOption"><xsl:with-param name="name" select="'photo'"/><xsl:with-param name="label" select="'Photo'"/></xsl:call-template>
						</select>
						<input type="submit" value="Show"/>
					</form>
					<xsl:choose>
						<xsl:when test="$screen = 'tel'"><xsl:call-template name="tel"/></xsl:when>
						<xsl:when test="$screen = 'email'"><xsl:call-template name="email"/></xsl:when>
						<xsl:when test="$screen = 'adr'"><xsl:call-template name="adr"/></xsl:when>
						<xsl:when test="$screen = 'org'"><xsl:call-template name="org"/></xsl:when>
						<xsl:when test="$screen = 'photo'"><xsl:call-template name="photo"/></xsl:when>
						<xsl:otherwise><xsl:call-template name="general"/></xsl:otherwise>
					</xsl:choose>
				</xsl:when>
				<xsl:otherwise>
					<p class="noCard">This file has no vCard.</p>
				</xsl:otherwise>
			</xsl:choose>
			<xsl:call-template name="cards"/>
		</div>
	</xsl:template>

	<xsl:template name="screenOption">
		<xsl:param name="name"/>
		<xsl:param name="label"/>
		<option value="{$name}">
			<xsl:if test="$screen = $name"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
			<xsl:value-of select="$label"/>
		</option>
	</xsl:template>

	<!-- the node that a property element points to -->
	<xsl:template name="values">
		<xsl:param name="property"/>
		<xsl:param name="part"/>
		<xsl:for-each select="key('node', $property/@rdf:nodeID)/*[local-name() = $part]">
			<xsl:if test="position() &gt; 1">, </xsl:if>
			<xsl:value-of select="."/>
		</xsl:for-each>
	</xsl:template>

	<xsl:template name="general">
		<table class="general">
			<tr><th>Formatted name</th><td class="FN"><xsl:value-of select="key('node', $card/cu:FN/@rdf:nodeID)/cu:text"/></td></tr>
			<tr><th>Family name</th><td><xsl:call-template name="values"><xsl:with-param name="property" select="$card/cu:N"/><xsl:with-param name="part" select="'familyName'"/></xsl:call-template></td></tr>
			<tr><th>Given name</th><td><xsl:call-template name="values"><xsl:with-param name="property" select="$card/cu:N"/><xsl:with-param name="part" select="'givenName'"/></xsl:call-template></td></tr>
			<tr><th>Additional names</th><td><xsl:call-template name="values"><xsl:with-param name="property" select="$card/cu:N"/><xsl:with-param name="part" select="'additionalName'"/></xsl:call-template></td></tr>
			<tr><th>Prefixes</th><td><xsl:call-template name="values"><xsl:with-param name="property" select="$card/cu:N"/><xsl:with-param name="part" select="'honorificPrefix'"/></xsl:call-template></td></tr>
			<tr><th>Suffixes</th><td><xsl:call-template name="values"><xsl:with-param name="property" select="$card/cu:N"/><xsl:with-param name="part" select="'honorificSuffix'"/></xsl:call-template></td></tr>
			<tr><th>Title</th><td><xsl:value-of select="key('node', $card/cu:TITLE/@rdf:nodeID)/cu:text"/></td></tr>
			<tr><th>Role</th><td><xsl:value-of select="key('node', $card/cu:ROLE/@rdf:nodeID)/cu:text"/></td></tr>
			<tr><th>Note</th><td><xsl:value-of select="key('node', $card/cu:NOTE/@rdf:nodeID)/cu:text"/></td></tr>
			<tr><th>URL</th><td><xsl:value-of select="key('node', $card/cu:URL/@rdf:nodeID)/cu:uri"/></td></tr>
		</table>
		<p><a class="downloadVCard" href="{$downloadActionURL}?editorCommand=DownloadVCard&amp;random={$random}">Download the card (.vcf)</a></p>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="DeleteVCard"/>
			<input type="submit" value="Delete the card"/>
		</form>
	</xsl:template>

	<!-- a value's TYPE parameters, e.g. "(work, voice)" -->
	<xsl:template name="types">
		<xsl:param name="node"/>
		<xsl:if test="$node/cu:type">
			<xsl:text> (</xsl:text>
			<xsl:for-each select="$node/cu:type">
				<xsl:if test="position() &gt; 1">, </xsl:if>
				<xsl:value-of select="."/>
			</xsl:for-each>
			<xsl:text>)</xsl:text>
		</xsl:if>
	</xsl:template>

	<xsl:template name="tel">
		<table class="tel">
			<xsl:for-each select="key('node', $card/cu:TEL/@rdf:nodeID)">
				<tr>
					<td><xsl:value-of select="cu:phoneNumber"/><xsl:call-template name="types"><xsl:with-param name="node" select="."/></xsl:call-template></td>
					<td>
						<form method="post" action="{$baseActionURL}">
							<input type="hidden" name="editorCommand" value="DeleteTel"/>
							<input type="hidden" name="phoneNumber" value="{cu:phoneNumber}"/>
							<input type="submit" value="Delete"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="AddTel"/>
			<input type="submit" value="Add a telephone"/>
		</form>
	</xsl:template>

	<xsl:template name="email">
		<table class="email">
			<xsl:for-each select="key('node', $card/cu:EMAIL/@rdf:nodeID)">
				<tr>
					<td><xsl:value-of select="cu:text"/><xsl:call-template name="types"><xsl:with-param name="node" select="."/></xsl:call-template></td>
					<td>
						<form method="post" action="{$baseActionURL}">
							<input type="hidden" name="editorCommand" value="DeleteEmail"/>
							<input type="hidden" name="address" value="{cu:text}"/>
							<input type="submit" value="Delete"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="AddEmail"/>
			<input type="submit" value="Add an email address"/>
		</form>
	</xsl:template>

	<xsl:template name="adr">
		<table class="adr">
			<tr><th>PO box</th><th>Extended</th><th>Street</th><th>Locality</th><th>Region</th><th>Postal code</th><th>Country</th><th></th></tr>
			<xsl:for-each select="key('node', $card/cu:ADR/@rdf:nodeID)">
				<tr>
					<td><xsl:value-of select="cu:poBox"/></td>
					<td><xsl:value-of select="cu:extendedAddress"/></td>
					<td><xsl:value-of select="cu:streetAddress"/></td>
					<td><xsl:value-of select="cu:locality"/></td>
					<td><xsl:value-of select="cu:region"/></td>
					<td><xsl:value-of select="cu:postalCode"/></td>
					<td><xsl:value-of select="cu:countryName"/><xsl:call-template name="types"><xsl:with-param name="node" select="."/></xsl:call-template></td>
					<td>
						<form method="post" action="{$baseActionURL}">
							<input type="hidden" name="editorCommand" value="DeleteAddress"/>
							<input type="hidden" name="address" value="{rdf:value}"/>
							<input type="submit" value="Delete"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="AddAddress"/>
			<input type="submit" value="Add an address"/>
		</form>
	</xsl:template>

	<!-- ORG is a sequence: the organization's name, then its units -->
	<xsl:template name="org">
		<table class="org">
			<xsl:for-each select="key('node', $card/cu:ORG/@rdf:nodeID)/rdf:*[starts-with(local-name(), '_')]">
				<xsl:sort select="substring-after(local-name(), '_')" data-type="number"/>
				<tr>
					<td><xsl:value-of select="."/></td>
					<td>
						<form method="post" action="{$baseActionURL}">
							<input type="hidden" name="editorCommand" value="DeleteOrgUnit"/>
							<input type="hidden" name="unit" value="{.}"/>
							<input type="submit" value="Delete"/>
						</form>
					</td>
				</tr>
			</xsl:for-each>
		</table>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="AddOrgUnit"/>
			<input type="submit" value="Add a unit"/>
		</form>
	</xsl:template>

	<xsl:template name="photo">
		<xsl:variable name="photo" select="key('node', $card/cu:PHOTO/@rdf:nodeID)[cu:binary]"/>
		<xsl:choose>
			<xsl:when test="$photo">
				<p>
					<img class="photo" alt="photo" src="data:image/{translate($photo/cu:type, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')};base64,{$photo/cu:binary}"/>
				</p>
				<p><a class="downloadPhoto" href="{$downloadActionURL}?editorCommand=DownloadPhoto&amp;random={$random}">Download the photo</a></p>
				<form method="post" action="{$baseActionURL}">
					<input type="hidden" name="editorCommand" value="DeletePhoto"/>
					<input type="submit" value="Delete the photo"/>
				</form>
			</xsl:when>
			<xsl:otherwise>
				<p class="noPhoto">No photo.</p>
			</xsl:otherwise>
		</xsl:choose>
		<form method="post" action="{$baseActionURL}" enctype="multipart/form-data">
			<input type="hidden" name="editorCommand" value="UploadPhoto"/>
			Photo (an image file): <input type="file" name="fUploadPhoto"/>
			<input type="submit" value="Upload"/>
		</form>
	</xsl:template>

	<!-- a new card, a card from a .vcf file, or one of the named cards in the metadata -->
	<xsl:template name="cards">
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="NewVCard"/>
			<input type="submit" value="New card"/>
		</form>
		<form method="post" action="{$baseActionURL}" enctype="multipart/form-data">
			<input type="hidden" name="editorCommand" value="UploadVCard"/>
			Card from a .vcf file: <input type="file" name="fUploadVCard"/>
			<input type="submit" value="Upload"/>
		</form>
		<form method="post" action="{$baseActionURL}">
			<input type="hidden" name="editorCommand" value="SelectCard"/>
			Select a card:
			<select name="cardURI">
				<option value="none">none</option>
				<xsl:for-each select="//rdf:Description[@rdf:about][cu:FN or cu:N]">
					<option value="{@rdf:about}"><xsl:value-of select="@rdf:about"/></option>
				</xsl:for-each>
			</select>
			<input type="submit" value="Select"/>
		</form>
	</xsl:template>
</xsl:stylesheet>
