/*
 * Maps rows of the vDetails table to objects with four required integer fields and one nullable
 * name, for JPA access and JAXB marshalling as an XML root element. Named queries select rows by
 * equality on a single field, and values move in and out through the getters and setters.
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

@Entity
@Table(name = "vDetails")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "VDetails.findAll", query = "SELECT v FROM VDetails v"), @NamedQuery(name = "VDetails.findByChild", query = "SELECT v FROM VDetails v WHERE v.child = :child"), @NamedQuery(name = "VDetails.findByParent", query = "SELECT v FROM VDetails v WHERE v.parent = :parent"), @NamedQuery(name = "VDetails.findByType", query = "SELECT v FROM VDetails v WHERE v.type = :type"), @NamedQuery(name = "VDetails.findByName", query = "SELECT v FROM VDetails v WHERE v.name = :name"), @NamedQuery(name = "VDetails.findByOffset", query = "SELECT v FROM VDetails v WHERE v.offset = :offset") })
public class VDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	// Identity is child alone, so two rows with the same Child value map to one entity in a
	// persistence context.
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
	// Unlike the int fields, name is a String without optional=false, so it may be null.
	// findByName with a null parameter matches no rows, because JPQL equality with null never
	// evaluates to true.
	@Column(name = "Name")
	private String name;
	@Basic(optional = false)
	@Column(name = "Offset")
	private int offset;

	// Instances start with name null and every int field 0.
	public VDetails() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
