<?xml version="1.0" encoding="UTF-8"?>
<!--
	Turns the decisions of a bpm or rule file into DMN 1.1 that the DMN engine compiles. Everything
	outside the DMN definitions is copied unchanged.
	- abstract drgElement/expression elements with an xsi:type become the concrete element
	  (tDecision: decision, tDecisionTable: decisionTable, ...);
	- a decision without a variable gets one named like the decision;
	- typeRefs naming a built-in type (string, number, boolean, ...) become FEEL types;
	- all other attributes, e.g. default:type and default:expression, are kept;
	- an output entry "-" (as in a new rule file) becomes "", empty text (FEEL would read it as a
	  unary test, whose text form would be the output).
	XSLT 1.0, so any JAXP processor can run it.
-->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
	xmlns:dmn="http://www.omg.org/spec/DMN/20151101/dmn.xsd"
	xmlns:feel="http://www.omg.org/spec/FEEL/20140401"
	exclude-result-prefixes="xsi">

	<xsl:variable name="dmnNamespace" select="'http://www.omg.org/spec/DMN/20151101/dmn.xsd'" />
	<xsl:variable name="feelNamespace" select="'http://www.omg.org/spec/FEEL/20140401'" />
	<xsl:variable name="xsdNamespace" select="'http://www.w3.org/2001/XMLSchema'" />
	<xsl:variable name="lower" select="'abcdefghijklmnopqrstuvwxyz'" />
	<xsl:variable name="upper" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'" />

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()" />
		</xsl:copy>
	</xsl:template>

	<!-- A literal element, so the feel prefix is declared for the typeRefs below. -->
	<xsl:template match="dmn:definitions">
		<dmn:definitions>
			<xsl:copy-of select="namespace::*[name() != 'feel']" />
			<xsl:apply-templates select="@*|node()" />
		</dmn:definitions>
	</xsl:template>

	<xsl:template match="dmn:definitions//dmn:*[@xsi:type and (local-name() = 'drgElement' or local-name() = 'expression')]">
		<xsl:variable name="type">
			<xsl:call-template name="local-name-of">
				<xsl:with-param name="qname" select="normalize-space(@xsi:type)" />
			</xsl:call-template>
		</xsl:variable>
		<!-- tDecisionTable gives decisionTable -->
		<xsl:variable name="name" select="concat(translate(substring($type, 2, 1), $upper, $lower), substring($type, 3))" />
		<xsl:element name="{$name}" namespace="{$dmnNamespace}">
			<xsl:apply-templates select="@*" />
			<xsl:call-template name="content">
				<xsl:with-param name="isDecision" select="$name = 'decision'" />
			</xsl:call-template>
		</xsl:element>
	</xsl:template>

	<xsl:template match="dmn:definitions//dmn:decision">
		<xsl:copy>
			<xsl:apply-templates select="@*" />
			<xsl:call-template name="content">
				<xsl:with-param name="isDecision" select="true()" />
			</xsl:call-template>
		</xsl:copy>
	</xsl:template>

	<!-- The variable follows description, extensionElements, question and allowedAnswers. -->
	<xsl:template name="content">
		<xsl:param name="isDecision" />
		<xsl:choose>
			<xsl:when test="$isDecision and not(dmn:variable)">
				<xsl:variable name="leading" select="dmn:description | dmn:extensionElements | dmn:question | dmn:allowedAnswers" />
				<xsl:apply-templates select="$leading" />
				<dmn:variable name="{@name}" />
				<xsl:apply-templates select="node()[count(. | $leading) != count($leading)]" />
			</xsl:when>
			<xsl:otherwise>
				<xsl:apply-templates select="node()" />
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="dmn:definitions//dmn:outputEntry/dmn:text[normalize-space(.) = '-']">
		<xsl:copy>""</xsl:copy>
	</xsl:template>

	<xsl:template match="dmn:definitions//@xsi:type" />

	<xsl:template match="dmn:definitions//@typeRef">
		<xsl:variable name="value" select="normalize-space(.)" />
		<xsl:variable name="prefix" select="substring-before($value, ':')" />
		<xsl:variable name="namespace" select="string(../namespace::*[name() = $prefix])" />
		<xsl:variable name="local">
			<xsl:call-template name="local-name-of">
				<xsl:with-param name="qname" select="$value" />
			</xsl:call-template>
		</xsl:variable>
		<xsl:variable name="feelType">
			<xsl:if test="$prefix = '' or $namespace = $dmnNamespace or $namespace = $xsdNamespace or $namespace = $feelNamespace">
				<xsl:choose>
					<xsl:when test="$local = 'string' or $local = 'normalizedString' or $local = 'token' or $local = 'anyURI'">string</xsl:when>
					<xsl:when test="$local = 'boolean'">boolean</xsl:when>
					<xsl:when test="$local = 'number' or $local = 'decimal' or $local = 'integer' or $local = 'int' or $local = 'long' or $local = 'short' or $local = 'double' or $local = 'float'">number</xsl:when>
					<xsl:when test="$local = 'date'">date</xsl:when>
					<xsl:when test="$local = 'time'">time</xsl:when>
					<xsl:when test="$local = 'dateTime' or $local = 'date and time'">date and time</xsl:when>
					<xsl:when test="$namespace = $feelNamespace">
						<xsl:value-of select="$local" />
					</xsl:when>
				</xsl:choose>
			</xsl:if>
		</xsl:variable>
		<xsl:choose>
			<xsl:when test="$feelType != ''">
				<xsl:attribute name="typeRef">
					<xsl:value-of select="concat('feel:', $feelType)" />
				</xsl:attribute>
			</xsl:when>
			<xsl:otherwise>
				<xsl:copy />
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="local-name-of">
		<xsl:param name="qname" />
		<xsl:choose>
			<xsl:when test="contains($qname, ':')">
				<xsl:value-of select="substring-after($qname, ':')" />
			</xsl:when>
			<xsl:otherwise>
				<xsl:value-of select="$qname" />
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
