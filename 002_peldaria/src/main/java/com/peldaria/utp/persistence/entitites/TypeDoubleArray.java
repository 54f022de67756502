/*
 * Stores one double per row in the TypeDoubleArray table. Many rows can point at the same
 * SummaryAttribute through the AttributeEntry column, so an attribute can own a sequence of
 * values. Here the key is generated by the persistence provider rather than shared with the
 * attribute, and equality and hashing use only that generated id.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Entity class for Type.
 * 
 */

@Entity
@Table(name = "TypeDoubleArray")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "TypeDoubleArray.findAll", query = "SELECT t FROM TypeDoubleArray t"),
		@NamedQuery(name = "TypeDoubleArray.findByTypeDoubleOnTimeID", query = "SELECT t FROM TypeDoubleArray t WHERE t.typeDoubleOnTimeID = :typeDoubleOnTimeID"),
		@NamedQuery(name = "TypeDoubleArray.findByContent", query = "SELECT t FROM TypeDoubleArray t WHERE t.content = :content") })
public class TypeDoubleArray implements Serializable {

	private static final long serialVersionUID = 1L;

	// Generated with the AUTO strategy, so a new object normally holds null until the provider
	// assigns an id on persist.
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Basic(optional = false)
	@Column(name = "TypeDoubleOnTimeID")
	private Integer typeDoubleOnTimeID;

	// Primitive, so it defaults to 0.0 when a constructor without content is used.
	@Basic(optional = false)
	@Column(name = "Content")
	private double content;

	// A writable many-to-one join: the AttributeEntry column is stored from this reference. It is
	// declared non-optional, so it must be set before persisting.
	@JoinColumn(name = "AttributeEntry", referencedColumnName = "AttributeEntryID")
	@ManyToOne(optional = false)
	private SummaryAttribute attributeEntry;

	public TypeDoubleArray() {
	}

	public TypeDoubleArray(Integer typeDoubleOnTimeID) {
		this.typeDoubleOnTimeID = typeDoubleOnTimeID;
	}

	public TypeDoubleArray(Integer typeDoubleOnTimeID, double content) {
		this.typeDoubleOnTimeID = typeDoubleOnTimeID;
		this.content = content;
	}

	public Integer getTypeDoubleOnTimeID() {
		return typeDoubleOnTimeID;
	}

	public void setTypeDoubleOnTimeID(Integer typeDoubleOnTimeID) {
		this.typeDoubleOnTimeID = typeDoubleOnTimeID;
	}

	public double getContent() {
		return content;
	}

	public void setContent(double content) {
		this.content = content;
	}

	public SummaryAttribute getAttributeEntry() {
		return attributeEntry;
	}

	public void setAttributeEntry(SummaryAttribute attributeEntry) {
		this.attributeEntry = attributeEntry;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// Before persist the id is null and the hash is 0. Once an id such as 5 is assigned, the
		// hash becomes 5, so the hash changes across persist.
		hash += (typeDoubleOnTimeID != null ? typeDoubleOnTimeID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof TypeDoubleArray)) {
			return false;
		}
		TypeDoubleArray other = (TypeDoubleArray) object;
		// Two unsaved objects, both with null ids, compare equal here.
		if ((this.typeDoubleOnTimeID == null && other.typeDoubleOnTimeID != null)
				|| (this.typeDoubleOnTimeID != null && !this.typeDoubleOnTimeID.equals(other.typeDoubleOnTimeID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "com.peldaria.utp.persistence.entitites.TypeDoubleArray[ typeDoubleOnTimeID=" + typeDoubleOnTimeID
				+ " ]";
	}

}
