/*
 * Maps each row of the vDetRequest table to an object with six required integer fields, so JPA can
 * load and store rows and JAXB can marshal them as an XML root element. Callers fetch rows through
 * the named queries, each of which matches one field by equality. Values are then read and changed
 * only through the getters and setters, since every field is private.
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
 * Each named query filters on the entity field name, not the column name, and binds a parameter of
 * the same name. For example, VDetRequest.findByParent with parent bound to 3 returns every row
 * whose Parent column holds 3. Renaming a field means editing the matching query string.
 */
@Entity
@Table(name = "vDetRequest")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "VDetRequest.findAll", query = "SELECT v FROM VDetRequest v"), @NamedQuery(name = "VDetRequest.findByChild", query = "SELECT v FROM VDetRequest v WHERE v.child = :child"), @NamedQuery(name = "VDetRequest.findByParent", query = "SELECT v FROM VDetRequest v WHERE v.parent = :parent"), @NamedQuery(name = "VDetRequest.findByType", query = "SELECT v FROM VDetRequest v WHERE v.type = :type"), @NamedQuery(name = "VDetRequest.findByType1", query = "SELECT v FROM VDetRequest v WHERE v.type1 = :type1"), @NamedQuery(name = "VDetRequest.findByDurationValue", query = "SELECT v FROM VDetRequest v WHERE v.durationValue = :durationValue"), @NamedQuery(name = "VDetRequest.findBySizeValue", query = "SELECT v FROM VDetRequest v WHERE v.sizeValue = :sizeValue") })
public class VDetRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	// Only child forms the identity, so within one persistence context the provider treats two
	// rows with the same Child value as one entity.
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
	@Basic(optional = false)
	@Column(name = "Type)")
	private int type1;
	@Basic(optional = false)
	@Column(name = "DurationValue")
	private int durationValue;
	@Basic(optional = false)
	@Column(name = "SizeValue")
	private int sizeValue;

	// JPA and JAXB both build instances through this no-argument constructor before filling in the
	// fields.
	public VDetRequest() {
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

	public int getType1() {
		return type1;
	}

	public void setType1(int type1) {
		this.type1 = type1;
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
