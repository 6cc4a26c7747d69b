<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an issue directory's issuemap.xml (see README.md) into one Solr add document for the
     issue index. No allowDups attribute: adding an issue again replaces it by its issueid. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/issuemap">
    <add>
      <doc>
        <xsl:apply-templates select="journal/@* | issue/@* | issue/pubdate | article"/>
        <field name="journal-id-title"><xsl:value-of select="concat(journal/@doi, ' ', journal/@title)"/></field>
        <!-- placeholder, NewIssueEventML writes the issue's status here -->
        <field name="issue-status">litm-unknown</field>
      </doc>
    </add>
  </xsl:template>

  <xsl:template match="journal/@doi"><field name="journal-id"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="journal/@title"><field name="journal-title"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="journal/@worktype"><field name="worktype"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="journal/@has-cil"><field name="has-cil"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="journal/@code"><field name="journal-code"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@doi"><field name="issueid"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@date"><field name="string-date"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@issue"><field name="string-issue"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@volume"><field name="string-volume"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@series"><field name="string-series"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@pagerange"><field name="pagerange"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@dataset"><field name="dataset-id"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@numeration-issue"><field name="numeration-issue"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@numeration-volume"><field name="numeration-volume"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@order"><field name="issueorder"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/@title"><field name="issue-title"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="issue/pubdate"><field name="pubdate"><xsl:value-of select="."/></field></xsl:template>
  <xsl:template match="article"><field name="article-id"><xsl:value-of select="@doi"/></field></xsl:template>
</xsl:stylesheet>
