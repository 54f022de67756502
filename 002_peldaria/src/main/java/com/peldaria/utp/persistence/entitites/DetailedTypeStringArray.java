/*
 * Maps a DetailedTypeStringArray row that links one DetailedElementAttribute to one Definition
 * through its Content column, which stores a DefinitionID rather than text. Unlike the
 * single-value tables beside it, the row has its own generated key, so any number of rows can
 * attach to one attribute through the many-to-one link. Equality and hashing use only that
 * generated key.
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

@Entity
@Table(name = "DetailedTypeStringArray")
@XmlRootElement
@NamedQueries({
		// Only a full scan and a lookup by the generated id are declared here.
		@NamedQuery(name = "DetailedTypeStringArray.findAll", query = "SELECT d FROM DetailedTypeStringArray d"),
		@NamedQuery(name = "DetailedTypeStringArray.findByDetailedTypeStringArrayID", query = "SELECT d FROM DetailedTypeStringArray d WHERE d.detailedTypeStringArrayID = :detailedTypeStringArrayID") })
public class DetailedTypeStringArray implements Serializable {
	private static final long serialVersionUID = 1L;
	// GenerationType.AUTO lets the provider pick the key strategy, so the id stays null until the
	// entity is persisted and, depending on that strategy, flushed.
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Basic(optional = false)
	@Column(name = "DetailedTypeStringArrayID")
	private Integer detailedTypeStringArrayID;
	// Many rows may reference the same Definition; the Content column holds its DefinitionID.
	@JoinColumn(name = "Content", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition content;
	// Many-to-one, so one attribute can own any number of rows; no order column is mapped, so this
	// mapping does not keep the order of rows for an attribute.
	@JoinColumn(name = "DetailedElementAttribute", referencedColumnName = "DetailedElementAttributeID")
	@ManyToOne(optional = false)
	private DetailedElementAttribute detailedElementAttribute;

	public DetailedTypeStringArray() {
	}

	public DetailedTypeStringArray(Integer detailedTypeStringArrayID) {
		this.detailedTypeStringArrayID = detailedTypeStringArrayID;
	}

	public Integer getDetailedTypeStringArrayID() {
		return detailedTypeStringArrayID;
	}

	public void setDetailedTypeStringArrayID(Integer detailedTypeStringArrayID) {
		this.detailedTypeStringArrayID = detailedTypeStringArrayID;
	}

	public Definition getContent() {
		return content;
	}

	public void setContent(Definition content) {
		this.content = content;
	}

	public DetailedElementAttribute getDetailedElementAttribute() {
		return detailedElementAttribute;
	}

	public void setDetailedElementAttribute(
			DetailedElementAttribute detailedElementAttribute) {
		this.detailedElementAttribute = detailedElementAttribute;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// An unsaved instance hashes to 0; once the provider assigns an id such as 12 the hash
		// becomes 12, so put instances in hash-based collections only after they are persisted.
		hash += (detailedTypeStringArrayID != null ? detailedTypeStringArrayID
				.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof DetailedTypeStringArray)) {
			return false;
		}
		DetailedTypeStringArray other = (DetailedTypeStringArray) object;
		// Compares ids only; Content and the attribute link play no part.
		if ((this.detailedTypeStringArrayID == null && other.detailedTypeStringArrayID != null)
				|| (this.detailedTypeStringArrayID != null && !this.detailedTypeStringArrayID
						.equals(other.detailedTypeStringArrayID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For id 12 this yields the qualified class name followed by [
		// detailedTypeStringArrayID=12 ].
		return "com.peldaria.utp.persistence.entitites.DetailedTypeStringArray[ detailedTypeStringArrayID="
				+ detailedTypeStringArrayID + " ]";
	}

}
