<?xml version="1.0" encoding="UTF-8"?>
<!-- The content manager's page: plain HTML in one div. Every form posts to the channel; the
     command it runs is its CMCommand field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:param name="baseActionURL" select="'./'"/>
  <xsl:param name="userKey"/>
  <xsl:param name="activeEditor" select="'0'"/>
  <xsl:param name="running" select="'false'"/>
  <xsl:param name="highlightPath"/>
  <xsl:param name="openPath"/>
  <xsl:param name="feedback"/>
  <xsl:param name="error"/>
  <xsl:param name="downloadURL"/>

  <xsl:key name="l" match="label" use="@key"/>

  <xsl:template match="/contentManager">
    <div>
      <xsl:if test="$running = 'true'">
        <meta http-equiv="refresh" content="2;url={$baseActionURL}"/>
      </xsl:if>
      <h1><xsl:value-of select="key('l', 'TITLE')"/></h1>
      <xsl:if test="$error != ''">
        <p><b><xsl:value-of select="key('l', 'ERROR')"/>: </b><span class="error"><xsl:value-of select="$error"/></span></p>
      </xsl:if>
      <xsl:if test="$feedback != ''">
        <p class="feedback"><xsl:value-of select="$feedback"/></p>
      </xsl:if>
      <xsl:apply-templates select="prompt"/>
      <xsl:apply-templates select="report"/>
      <xsl:if test="$openPath = ''">
        <xsl:apply-templates select="projects"/>
      </xsl:if>
      <xsl:if test="project/@title">
        <xsl:apply-templates select="project"/>
        <xsl:if test="$openPath != ''">
          <xsl:call-template name="open"/>
        </xsl:if>
        <xsl:call-template name="find"/>
        <h2><xsl:value-of select="key('l', 'REPOSITORY')"/></h2>
        <p><a href="{$baseActionURL}?CMCommand=HighlightNode&amp;path=none"><xsl:value-of select="key('l', 'CLEAR_HIGHLIGHT')"/></a></p>
        <ul><xsl:apply-templates select="repository/node"/></ul>
        <xsl:apply-templates select="repository//node[@path = $highlightPath]" mode="actions"/>
      </xsl:if>
    </div>
  </xsl:template>

  <xsl:template match="prompt">
    <form method="post" action="{$baseActionURL}">
      <h2><xsl:value-of select="key('l', 'PROMPT')"/>: <xsl:value-of select="@name"/></h2>
      <input type="hidden" name="CMAnswer" value="true"/>
      <xsl:for-each select="argument">
        <p><xsl:value-of select="@label"/>: <input type="{@type}" name="{@name}"/></p>
      </xsl:for-each>
      <input type="submit" value="{key('l', 'SUBMIT')}"/>
    </form>
  </xsl:template>

  <xsl:template match="report">
    <div class="report">
      <h2><xsl:value-of select="@title"/></h2>
      <p>
        <xsl:value-of select="key('l', 'STATUS')"/>: <span class="status"><xsl:value-of select="key('l', concat('STATUS_', @status))"/></span><br/>
        <xsl:value-of select="key('l', 'PROGRESS')"/>: <xsl:value-of select="@percent"/><br/>
        <xsl:value-of select="key('l', 'ELAPSED')"/>: <xsl:value-of select="@elapsed"/><br/>
        <xsl:if test="@finished = 'false'">
          <xsl:value-of select="key('l', 'REMAINING')"/>: <xsl:value-of select="@remaining"/><br/>
        </xsl:if>
        <xsl:value-of select="key('l', 'TASKS')"/>: <xsl:value-of select="@tasks"/>, <xsl:value-of select="@completed"/>, <xsl:value-of select="@successful"/>
      </p>
      <xsl:if test="@finished = 'false'">
        <form method="post" action="{$baseActionURL}">
          <input type="hidden" name="CMStop" value="true"/>
          <input type="submit" value="{key('l', 'STOP')}"/>
        </form>
      </xsl:if>
      <xsl:call-template name="list">
        <xsl:with-param name="label" select="'URLS'"/>
        <xsl:with-param name="items" select="url"/>
        <xsl:with-param name="links" select="true()"/>
      </xsl:call-template>
      <xsl:if test="output">
        <h3><xsl:value-of select="key('l', 'OUTPUTS')"/></h3>
        <ul class="outputs">
          <xsl:for-each select="output">
            <li><a href="{@url}"><xsl:value-of select="."/></a></li>
          </xsl:for-each>
        </ul>
      </xsl:if>
      <xsl:call-template name="list">
        <xsl:with-param name="label" select="'DELETED'"/>
        <xsl:with-param name="items" select="deleted"/>
      </xsl:call-template>
      <xsl:call-template name="list">
        <xsl:with-param name="label" select="'ERRORS'"/>
        <xsl:with-param name="items" select="error"/>
      </xsl:call-template>
      <xsl:call-template name="list">
        <xsl:with-param name="label" select="'WARNINGS'"/>
        <xsl:with-param name="items" select="warning"/>
      </xsl:call-template>
      <xsl:call-template name="list">
        <xsl:with-param name="label" select="'METRICS'"/>
        <xsl:with-param name="items" select="metric"/>
      </xsl:call-template>
    </div>
  </xsl:template>

  <xsl:template name="list">
    <xsl:param name="label"/>
    <xsl:param name="items"/>
    <xsl:param name="links" select="false()"/>
    <xsl:if test="$items">
      <h3><xsl:value-of select="key('l', $label)"/></h3>
      <ul>
        <xsl:for-each select="$items">
          <li>
            <xsl:choose>
              <xsl:when test="$links"><a href="{.}"><xsl:value-of select="."/></a></xsl:when>
              <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
            </xsl:choose>
          </li>
        </xsl:for-each>
      </ul>
    </xsl:if>
  </xsl:template>

  <xsl:template match="projects">
    <form method="post" action="{$baseActionURL}">
      <xsl:value-of select="key('l', 'PROJECTS')"/>:
      <input type="hidden" name="CMCommand" value="OpenProject"/>
      <select name="key">
        <xsl:for-each select="project">
          <option value="{@key}"><xsl:value-of select="@title"/></option>
        </xsl:for-each>
      </select>
      <input type="submit" value="{key('l', 'OPEN_PROJECT')}"/>
    </form>
  </xsl:template>

  <xsl:template match="project">
    <h2 class="project"><xsl:value-of select="@title"/></h2>
    <p>
      <xsl:value-of select="key('l', 'BUILD_URL')"/>: <xsl:value-of select="@buildURL"/><br/>
      <xsl:value-of select="key('l', 'PREVIEW_URL')"/>: <xsl:value-of select="@previewURL"/><br/>
      <xsl:value-of select="key('l', 'PUBLISH_URL')"/>: <xsl:value-of select="@publishURL"/>
    </p>
  </xsl:template>

  <xsl:template name="find">
    <form method="post" action="{$baseActionURL}">
      <input type="hidden" name="CMCommand" value="FindByURL"/>
      <xsl:value-of select="key('l', 'FIND_BY_URL')"/>: <input type="text" name="url" size="60"/>
      <input type="submit" value="{key('l', 'FIND')}"/>
    </form>
    <form method="post" action="{$baseActionURL}">
      <input type="hidden" name="CMCommand" value="SearchRepository"/>
      <select name="searchField">
        <xsl:for-each select="searchFields/field">
          <option value="{@name}"><xsl:value-of select="@label"/></option>
        </xsl:for-each>
      </select>
      <input type="text" name="searchTerm"/>
      <xsl:value-of select="key('l', 'SEARCH_FROM')"/>:
      <input type="text" name="startYear" size="4"/><xsl:call-template name="month"><xsl:with-param name="name" select="'startMonth'"/></xsl:call-template><input type="text" name="startDate" size="2"/>
      <xsl:value-of select="key('l', 'SEARCH_TO')"/>:
      <input type="text" name="endYear" size="4"/><xsl:call-template name="month"><xsl:with-param name="name" select="'endMonth'"/></xsl:call-template><input type="text" name="endDate" size="2"/>
      <input type="submit" value="{key('l', 'SEARCH')}"/>
    </form>
    <form method="post" action="{$baseActionURL}">
      <button type="submit" name="CMCommand" value="RebuildIndex"><xsl:value-of select="key('l', 'REBUILD_INDEX')"/></button>
      <button type="submit" name="CMCommand" value="OptimizeIndex"><xsl:value-of select="key('l', 'OPTIMIZE_INDEX')"/></button>
    </form>
    <xsl:if test="search">
      <h3><xsl:value-of select="key('l', 'RESULTS')"/>: <xsl:value-of select="search/@term"/> (<xsl:value-of select="search/@count"/>)</h3>
      <ul class="results">
        <xsl:for-each select="search/result">
          <li><a href="{$baseActionURL}?CMCommand=HighlightNode&amp;path={@path}"><xsl:value-of select="@path"/></a></li>
        </xsl:for-each>
      </ul>
    </xsl:if>
  </xsl:template>

  <!-- Calendar months count from 0. -->
  <xsl:template name="month">
    <xsl:param name="name"/>
    <select name="{$name}">
      <option value=""/>
      <option value="0">1</option><option value="1">2</option><option value="2">3</option>
      <option value="3">4</option><option value="4">5</option><option value="5">6</option>
      <option value="6">7</option><option value="7">8</option><option value="8">9</option>
      <option value="9">10</option><option value="10">11</option><option value="11">12</option>
    </select>
  </xsl:template>

  <xsl:template match="node">
    <li>
      <a href="{$baseActionURL}?CMCommand=HighlightNode&amp;path={@path}">
        <xsl:choose>
          <xsl:when test="@path = $highlightPath"><b><xsl:value-of select="@label"/></b></xsl:when>
          <xsl:otherwise><xsl:value-of select="@label"/></xsl:otherwise>
        </xsl:choose>
      </a>
      <xsl:if test="@lockedBy != ''">
        (<xsl:value-of select="key('l', 'LOCKED_BY')"/>&#160;<xsl:value-of select="@lockedBy"/>)
      </xsl:if>
      <xsl:if test="node">
        <ul><xsl:apply-templates select="node"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <!-- What can be done with the highlighted node. -->
  <xsl:template match="node" mode="actions">
    <div class="actions">
      <h3><xsl:value-of select="@path"/></h3>
      <xsl:if test="@isFile = 'true'">
        <p><xsl:value-of select="@contentType"/></p>
        <!-- while a file is open, no other opens and no edition is removed -->
        <xsl:if test="$openPath = ''">
          <xsl:call-template name="button">
            <xsl:with-param name="command" select="'OpenFile'"/>
            <xsl:with-param name="label" select="'OPEN'"/>
          </xsl:call-template>
        </xsl:if>
        <xsl:call-template name="button">
          <xsl:with-param name="command" select="'PreviewNode'"/>
          <xsl:with-param name="label" select="'PREVIEW'"/>
        </xsl:call-template>
        <xsl:call-template name="button">
          <xsl:with-param name="command" select="'PreviewReferences'"/>
          <xsl:with-param name="label" select="'PREVIEW_REFERENCES'"/>
        </xsl:call-template>
        <h4><xsl:value-of select="key('l', 'EDITIONS')"/></h4>
        <table>
          <xsl:for-each select="edition"><xsl:sort select="@number" data-type="number"/>
            <tr>
              <td><xsl:value-of select="@number"/><xsl:if test="@current = 'true'"> (<xsl:value-of select="key('l', 'CURRENT')"/>)</xsl:if></td>
              <td><xsl:value-of select="@date"/></td>
              <td><xsl:value-of select="@creator"/></td>
              <td><xsl:call-template name="editionButtons"><xsl:with-param name="edition" select="@number"/></xsl:call-template></td>
            </tr>
          </xsl:for-each>
          <xsl:for-each select="draft">
            <tr>
              <td><xsl:value-of select="key('l', 'DRAFT')"/></td>
              <td><xsl:value-of select="@date"/></td>
              <td><xsl:value-of select="$userKey"/></td>
              <td><xsl:call-template name="editionButtons"><xsl:with-param name="edition" select="'temp'"/></xsl:call-template></td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:if test="output">
          <h4><xsl:value-of select="key('l', 'OUTPUTS')"/></h4>
          <ul>
            <xsl:for-each select="output">
              <li>
                <xsl:if test="@uid = /contentManager/@highlightedOutput"><xsl:attribute name="class">highlighted</xsl:attribute>* </xsl:if>
                <xsl:value-of select="@path"/>:
                <a href="{@buildURL}"><xsl:value-of select="key('l', 'BUILD')"/></a>,
                <a href="{@publishURL}"><xsl:value-of select="key('l', 'PUBLISH')"/></a>
              </li>
            </xsl:for-each>
          </ul>
        </xsl:if>
      </xsl:if>
      <xsl:if test="@isFile = 'false'">
        <xsl:call-template name="button">
          <xsl:with-param name="command" select="'PreviewNode'"/>
          <xsl:with-param name="label" select="'PREVIEW'"/>
        </xsl:call-template>
        <xsl:call-template name="button">
          <xsl:with-param name="command" select="'CompactNode'"/>
          <xsl:with-param name="label" select="'COMPACT'"/>
        </xsl:call-template>
        <form method="post" action="{$baseActionURL}">
          <input type="hidden" name="CMCommand" value="PruneNode"/>
          <input type="hidden" name="dir" value="{@path}"/>
          <input type="submit" value="{key('l', 'PRUNE')}"/>
        </form>
      </xsl:if>
      <form method="post" action="{$baseActionURL}">
        <input type="hidden" name="path" value="{@path}"/>
        <button type="submit" name="CMCommand" value="BuildNode"><xsl:value-of select="key('l', 'BUILD')"/></button>
        <button type="submit" name="CMCommand" value="PublishNode"><xsl:value-of select="key('l', 'PUBLISH')"/></button>
        <input type="checkbox" name="force" value="true"/><xsl:value-of select="key('l', 'FORCE')"/>
      </form>
    </div>
  </xsl:template>

  <xsl:template name="editionButtons">
    <xsl:param name="edition"/>
    <form method="post" action="{$baseActionURL}">
      <input type="hidden" name="path" value="{../@path}"/>
      <input type="hidden" name="previewPath" value="{../@path}"/>
      <input type="hidden" name="edition" value="{$edition}"/>
      <button type="submit" name="CMCommand" value="PreviewNode"><xsl:value-of select="key('l', 'PREVIEW')"/></button>
      <xsl:if test="$openPath = ''">
        <button type="submit" name="CMCommand" value="OpenFile"><xsl:value-of select="key('l', 'OPEN')"/></button>
        <button type="submit" name="CMCommand" value="RemoveEdition"><xsl:value-of select="key('l', 'REMOVE')"/></button>
      </xsl:if>
    </form>
  </xsl:template>

  <!-- A form that runs a command on the node's path (previewPath for the preview). -->
  <xsl:template name="button">
    <xsl:param name="command"/>
    <xsl:param name="label"/>
    <form method="post" action="{$baseActionURL}">
      <input type="hidden" name="CMCommand" value="{$command}"/>
      <input type="hidden" name="path" value="{@path}"/>
      <input type="hidden" name="previewPath" value="{@path}"/>
      <input type="submit" value="{key('l', $label)}"/>
    </form>
  </xsl:template>

  <!-- The open file: its editors, the editor's page, and the ways to end the editing. -->
  <xsl:template name="open">
    <div class="open">
      <h2><xsl:value-of select="key('l', 'EDITING')"/>&#160;<xsl:value-of select="$openPath"/></h2>
      <p>
        <xsl:value-of select="key('l', 'EDITORS')"/>:
        <xsl:for-each select="editors/editor">
          <xsl:choose>
            <xsl:when test="@index = $activeEditor"><b><xsl:value-of select="@label"/></b></xsl:when>
            <xsl:otherwise><a href="{$baseActionURL}?CMCommand=ChangeEditor&amp;CMEditor={@index}"><xsl:value-of select="@label"/></a></xsl:otherwise>
          </xsl:choose>
          <xsl:text> </xsl:text>
        </xsl:for-each>
        <a href="{$downloadURL}"><xsl:value-of select="key('l', 'DOWNLOAD')"/></a>
      </p>
      <form method="post" action="{$baseActionURL}">
        <xsl:value-of select="key('l', 'COMMENT')"/>: <input type="text" name="comment" size="40"/>
        <button type="submit" name="CMCommand" value="SaveFile"><xsl:value-of select="key('l', 'SAVE')"/></button>
        <button type="submit" name="CMCommand" value="SaveDraft"><xsl:value-of select="key('l', 'SAVE_DRAFT')"/></button>
        <button type="submit" name="CMCommand" value="DiscardFile"><xsl:value-of select="key('l', 'DISCARD')"/></button>
      </form>
      <form method="post" action="{$baseActionURL}">
        <input type="hidden" name="path" value="{$openPath}"/>
        <input type="hidden" name="previewPath" value="{$openPath}"/>
        <xsl:if test="editors/@preview = 'true'">
          <button type="submit" name="CMCommand" value="PreviewNode"><xsl:value-of select="key('l', 'PREVIEW')"/></button>
        </xsl:if>
        <xsl:if test="editors/@references = 'true'">
          <button type="submit" name="CMCommand" value="PreviewReferences"><xsl:value-of select="key('l', 'PREVIEW_REFERENCES')"/></button>
        </xsl:if>
      </form>
      <hr/>
      <xsl:copy-of select="editorPage/node()"/>
      <hr/>
    </div>
  </xsl:template>
</xsl:stylesheet>
