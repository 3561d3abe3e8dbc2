<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:cucms="http://www.university.example/sws/xmlns/cucms#" exclude-result-prefixes="cucms">
	<xsl:output method="html"/>
	<xsl:param name="baseActionURL"/>
	<xsl:param name="downloadActionURL"/>
	<xsl:param name="feedback"/>

	<!-- the constraints of the open document: each document opened replaces the earlier ones -->
	<xsl:variable name="constraints" select="/xmlEditor/constraints[last()]"/>
	<xsl:variable name="candidates" select="/xmlEditor/candidates"/>

	<xsl:template match="/">
		<div class="xmlEditor">
			<xsl:if test="$feedback">
				<p class="feedback"><xsl:value-of select="$feedback"/></p>
			</xsl:if>
			<p><a href="{$downloadActionURL}">Download</a></p>
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="UpdateDoc"/>
				<ul>
					<xsl:apply-templates select="xmlEditor/cucms:document/*">
						<xsl:with-param name="position" select="''"/>
					</xsl:apply-templates>
				</ul>
				<input type="submit" value="Update"/>
			</form>
			<form method="post" action="{$baseActionURL}">
				<input type="hidden" name="editorCommand" value="OpenDoc"/>
				Open a resource <input type="text" name="xeditFilename"/>
				or a new document of DTD <input type="text" name="xeditDTDname"/>
				with root <input type="text" name="xeditDocRoot"/>
				<input type="submit" value="Open"/>
			</form>
		</div>
	</xsl:template>

	<!-- an element of the document; its position is the one that the editor's commands read -->
	<xsl:template match="*">
		<xsl:param name="position"/>
		<xsl:param name="parentEditable" select="false()"/>
		<xsl:variable name="prefix">
			<xsl:if test="$position != ''"><xsl:value-of select="concat($position, '.')"/></xsl:if>
		</xsl:variable>
		<xsl:variable name="editable" select="@cucms:editable = 'true'"/>
		<xsl:variable name="action" select="concat($baseActionURL, '?position=', $position, '&amp;editorCommand=')"/>
		<li>
			<b><xsl:value-of select="name()"/></b>
			<xsl:text> </xsl:text>
			<xsl:if test="$parentEditable">
				<input type="checkbox" name="delete:::{$position}" value="true"/>delete
			</xsl:if>
			<xsl:choose>
				<xsl:when test="@cucms:expanded = 'true'">
					[<a href="{$action}ToggleElement">collapse</a>]
				</xsl:when>
				<xsl:otherwise>
					[<a href="{$action}ToggleElement">expand</a>]
				</xsl:otherwise>
			</xsl:choose>
			[<a href="{$action}ExpandAll">expand all</a>]
			[<a href="{$action}CollapseAll">collapse all</a>]
			<xsl:choose>
				<xsl:when test="$editable">
					[<a href="{$baseActionURL}?togglePosition={$position}&amp;editorCommand=ToggleElementMode">lock</a>]
				</xsl:when>
				<xsl:otherwise>
					[<a href="{$baseActionURL}?togglePosition={$position}&amp;editorCommand=ToggleElementMode">unlock</a>]
				</xsl:otherwise>
			</xsl:choose>
			[<a href="{$action}UnlockAll">unlock all</a>]
			<xsl:apply-templates select="$constraints/attribute[@element = name(current())]" mode="constraint">
				<xsl:with-param name="element" select="."/>
				<xsl:with-param name="position" select="$position"/>
				<xsl:with-param name="editable" select="$editable"/>
			</xsl:apply-templates>
			<xsl:choose>
				<xsl:when test="name() = 'html' and $editable">
					<br/><textarea name="text:::{$position}" rows="10" cols="80"><xsl:copy-of select="node()"/></textarea>
				</xsl:when>
				<xsl:when test="@cucms:expanded = 'true'">
					<ul>
						<xsl:for-each select="node()">
							<!-- a slot before white space offers what the slot after it offers -->
							<xsl:if test="not(self::text() and normalize-space(.) = '')">
								<xsl:call-template name="insert">
									<xsl:with-param name="slot" select="concat($prefix, position() - 1)"/>
								</xsl:call-template>
							</xsl:if>
							<xsl:choose>
								<xsl:when test="self::*">
									<xsl:apply-templates select=".">
										<xsl:with-param name="position" select="concat($prefix, position() - 1)"/>
										<xsl:with-param name="parentEditable" select="$editable"/>
									</xsl:apply-templates>
								</xsl:when>
								<xsl:when test="self::text() and (normalize-space(.) != '' or last() = 1)">
									<li>
										<xsl:choose>
											<xsl:when test="$editable">
												<textarea name="text:::{concat($prefix, position() - 1)}" rows="3" cols="80"><xsl:value-of select="."/></textarea>
											</xsl:when>
											<xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
										</xsl:choose>
									</li>
								</xsl:when>
							</xsl:choose>
						</xsl:for-each>
						<xsl:call-template name="insert">
							<xsl:with-param name="slot" select="concat($prefix, count(node()))"/>
						</xsl:call-template>
					</ul>
				</xsl:when>
			</xsl:choose>
		</li>
	</xsl:template>

	<!-- a declared attribute of the element: its field when the element is editable -->
	<xsl:template match="attribute" mode="constraint">
		<xsl:param name="element"/>
		<xsl:param name="position"/>
		<xsl:param name="editable"/>
		<xsl:variable name="name" select="@name"/>
		<xsl:variable name="value">
			<xsl:choose>
				<xsl:when test="$element/@*[name() = $name]"><xsl:value-of select="$element/@*[name() = $name]"/></xsl:when>
				<xsl:otherwise><xsl:value-of select="@default"/></xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<br/>
		<xsl:value-of select="concat($name, ' (', @type, ' ', @use, '): ')"/>
		<xsl:choose>
			<xsl:when test="not($editable)">
				<xsl:value-of select="$element/@*[name() = $name]"/>
			</xsl:when>
			<xsl:when test="@use = '#FIXED'">
				<input type="text" readonly="readonly" name="attribute:::{$name}:::{$position}" value="{@default}"/>
			</xsl:when>
			<xsl:when test="@type = 'list'">
				<select name="attribute:::{$name}:::{$position}">
					<xsl:if test="@use = '#IMPLIED'"><option value=""/></xsl:if>
					<xsl:for-each select="listitem">
						<option value="{@value}">
							<xsl:if test="@value = $value"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
							<xsl:value-of select="@value"/>
						</option>
					</xsl:for-each>
				</select>
			</xsl:when>
			<xsl:otherwise>
				<input type="text" name="attribute:::{$name}:::{$position}" value="{$value}"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- the candidates that may be inserted at a slot (a slot lies before the child of its index) -->
	<xsl:template name="insert">
		<xsl:param name="slot"/>
		<xsl:variable name="cans" select="$candidates/candidate[@position = $slot]"/>
		<xsl:if test="$cans">
			<li>
				insert
				<select name="insert:::{$slot}">
					<option value=""/>
					<xsl:for-each select="$cans">
						<option value="uid:::{@uid}"><xsl:value-of select="@label"/></option>
					</xsl:for-each>
				</select>
			</li>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
