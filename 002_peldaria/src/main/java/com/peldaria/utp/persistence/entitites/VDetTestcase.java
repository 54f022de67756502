/*
 * Maps rows of the vDetTestcase table to objects with eleven required integer fields, so JPA can
 * query them and JAXB can marshal them as an XML root element. Each named query selects the rows
 * matching one field by equality, and the results are read through the getters. For managed
 * instances, changes made through the setters are written back when the persistence context
 * flushes.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The queries name entity fields, not columns. VDetTestcase.findByErrrorType binds a parameter
 * spelled errrorType, matching the field, and with errrorType bound to 2 it returns each row whose
 * ErrrorType column equals 2. Changing a field name requires changing the query text and every
 * caller's parameter name.
 */
@Entity
@Table(name = "vDetTestcase")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "VDetTestcase.findAll", query = "SELECT v FROM VDetTestcase v"), @NamedQuery(name = "VDetTestcase.findByIterationPerExecution", query = "SELECT v FROM VDetTestcase v WHERE v.iterationPerExecution = :iterationPerExecution"), @NamedQuery(name = "VDetTestcase.findByChild", query = "SELECT v FROM VDetTestcase v WHERE v.child = :child"), @NamedQuery(name = "VDetTestcase.findByParent", query = "SELECT v FROM VDetTestcase v WHERE v.parent = :parent"), @NamedQuery(name = "VDetTestcase.findByTypeName", query = "SELECT v FROM VDetTestcase v WHERE v.typeName = :typeName"), @NamedQuery(name = "VDetTestcase.findByType", query = "SELECT v FROM VDetTestcase v WHERE v.type = :type"), @NamedQuery(name = "VDetTestcase.findBySuccess", query = "SELECT v FROM VDetTestcase v WHERE v.success = :success"), @NamedQuery(name = "VDetTestcase.findByOutputType", query = "SELECT v FROM VDetTestcase v WHERE v.outputType = :outputType"), @NamedQuery(name = "VDetTestcase.findByErrrorType", query = "SELECT v FROM VDetTestcase v WHERE v.errrorType = :errrorType"), @NamedQuery(name = "VDetTestcase.findByOffset", query = "SELECT v FROM VDetTestcase v WHERE v.offset = :offset"), @NamedQuery(name = "VDetTestcase.findByDurationValue", query = "SELECT v FROM VDetTestcase v WHERE v.durationValue = :durationValue"), @NamedQuery(name = "VDetTestcase.findBySizeValue", query = "SELECT v FROM VDetTestcase v WHERE v.sizeValue = :sizeValue") })
public class VDetTestcase implements Serializable {
	private static final long serialVersionUID = 1L;
	// Declared ahead of the identifier but not part of it, so any number of rows may share an
	// IterationPerExecution value.
	@Basic(optional = false)
	@Column(name = "IterationPerExecution")
	private int iterationPerExecution;
	// child is the sole identity field, so the provider treats rows sharing a Child value as a
	// single entity within one persistence context.
	@Id
	@Basic(optional = false)
	@Column(name = "Child")
	private int child;
	@Basic(optional = false)
	@Column(name = "Parent")
	private int parent;
	// typeName holds an int, so findByTypeName must be given a number rather than a string.
	@Basic(optional = false)
	@Column(name = "TypeName")
	private int typeName;
	@Basic(optional = false)
	@Column(name = "Type")
	private int type;
	@Basic(optional = false)
	@Column(name = "Success")
	private int success;
	@Basic(optional = false)
	@Column(name = "OutputType")
	private int outputType;
	@Basic(optional = false)
	@Column(name = "ErrrorType")
	private int errrorType;
	@Basic(optional = false)
	@Column(name = "Offset")
	private int offset;
	@Basic(optional = false)
	@Column(name = "DurationValue")
	private int durationValue;
	@Basic(optional = false)
	@Column(name = "SizeValue")
	private int sizeValue;

	// No-argument constructor used by JPA and JAXB. Because every field is a primitive int, an
	// instance built here reads 0 for each field until it is set.
	public VDetTestcase() {
	}

	public int getIterationPerExecution() {
		return iterationPerExecution;
	}

	public void setIterationPerExecution(int iterationPerExecution) {
		this.iterationPerExecution = iterationPerExecution;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getTypeName() {
		return typeName;
	}

	public void setTypeName(int typeName) {
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public int getErrrorType() {
		return errrorType;
	}

	public void setErrrorType(int errrorType) {
		this.errrorType = errrorType;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int durationValue) {
		this.durationValue = durationValue;
	}

	public int getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(int sizeValue) {
		this.sizeValue = sizeValue;
	}
}
