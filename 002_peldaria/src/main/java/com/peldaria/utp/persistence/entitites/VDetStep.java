/*
 * Holds one row of the vDetStep table as seven required integer fields, loadable through JPA and
 * marshalable with JAXB as an XML root element. Callers pick rows with the named queries, each
 * matching one field by equality, and then read values through the getters. On a managed instance,
 * changes made through the setters reach the table when the persistence context flushes.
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
 * Query parameters carry the field names, so VDetStep.findBySuccess needs a parameter named
 * success. Binding success to 1 yields every row whose Success column equals 1.
 */
@Entity
@Table(name = "vDetStep")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "VDetStep.findAll", query = "SELECT v FROM VDetStep v"), @NamedQuery(name = "VDetStep.findByChild", query = "SELECT v FROM VDetStep v WHERE v.child = :child"), @NamedQuery(name = "VDetStep.findByParent", query = "SELECT v FROM VDetStep v WHERE v.parent = :parent"), @NamedQuery(name = "VDetStep.findByType", query = "SELECT v FROM VDetStep v WHERE v.type = :type"), @NamedQuery(name = "VDetStep.findByTypeName", query = "SELECT v FROM VDetStep v WHERE v.typeName = :typeName"), @NamedQuery(name = "VDetStep.findBySuccess", query = "SELECT v FROM VDetStep v WHERE v.success = :success"), @NamedQuery(name = "VDetStep.findByDurationValue", query = "SELECT v FROM VDetStep v WHERE v.durationValue = :durationValue"), @NamedQuery(name = "VDetStep.findBySizeValue", query = "SELECT v FROM VDetStep v WHERE v.sizeValue = :sizeValue") })
public class VDetStep implements Serializable {
	private static final long serialVersionUID = 1L;
	// Identity rests on child alone: loading two rows that share a Child value within one
	// persistence context gives back the same instance.
	@Id
	@Basic(optional = false)
	@Column(name = "Child")
	private int child;
	@Basic(optional = false)
	@Column(name = "Parent")
	private int parent;
	@Basic(optional = false)
	@Column(name = "Type")
	private int type;
	// typeName is stored as an int, so the TypeName column and findByTypeName take a number, not
	// text.
	@Basic(optional = false)
	@Column(name = "TypeName")
	private int typeName;
	@Basic(optional = false)
	@Column(name = "Success")
	private int success;
	@Basic(optional = false)
	@Column(name = "DurationValue")
	private int durationValue;
	@Basic(optional = false)
	@Column(name = "SizeValue")
	private int sizeValue;

	// Required by JPA and JAXB to create empty instances, which stay all zero until populated.
	public VDetStep() {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTypeName() {
		return typeName;
	}

	public void setTypeName(int typeName) {
		this.typeName = typeName;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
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
