/*
 * Records one parent link per child summary element in the TypeChildOf table. The Child column is
 * the primary key and also the one-to-one join to the child's SummaryElement row. Parent is a
 * many-to-one join, so a parent can have many children but each child has at most one row here.
 * Equality and hashing use only the child id.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Entity class linking a child summary element to its parent.
 * 
 */

@Entity
@Table(name = "TypeChildOf")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "TypeChildOf.findAll", query = "SELECT t FROM TypeChildOf t"),
		@NamedQuery(name = "TypeChildOf.findByChild", query = "SELECT t FROM TypeChildOf t WHERE t.child = :child") })
public class TypeChildOf implements Serializable {

	private static final long serialVersionUID = 1L;

	// Holds the child's SummaryElementID, and the summaryElement reference below reads the same
	// column.
	@Id
	@Basic(optional = false)
	@Column(name = "Child")
	private Integer child;

	// Unlike the join below, this one is writable: the Parent column is stored from this
	// reference. It is declared non-optional, so it must be set before persisting.
	@JoinColumn(name = "Parent", referencedColumnName = "SummaryElementID")
	@ManyToOne(optional = false)
	private SummaryElement parent;

	// A read-only view of the Child column. Changing this reference does not change the stored
	// child id, which comes from the child field.
	@JoinColumn(name = "Child", referencedColumnName = "SummaryElementID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private SummaryElement summaryElement;

	public TypeChildOf() {
	}

	public TypeChildOf(Integer child) {
		this.child = child;
	}

	public Integer getChild() {
		return child;
	}

	public void setChild(Integer child) {
		this.child = child;
	}

	public SummaryElement getParent() {
		return parent;
	}

	public void setParent(SummaryElement parent) {
		this.parent = parent;
	}

	public SummaryElement getSummaryElement() {
		return summaryElement;
	}

	public void setSummaryElement(SummaryElement summaryElement) {
		this.summaryElement = summaryElement;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash += (child != null ? child.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof TypeChildOf)) {
			return false;
		}
		TypeChildOf other = (TypeChildOf) object;
		// Two null child ids compare equal; otherwise the ids must match.
		if ((this.child == null && other.child != null) || (this.child != null && !this.child.equals(other.child))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "com.peldaria.utp.persistence.entitites.TypeChildOf[ child=" + child + " ]";
	}

}
