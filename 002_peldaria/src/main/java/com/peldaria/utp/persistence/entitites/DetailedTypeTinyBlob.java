/*
 * Maps a DetailedTypeTinyBlob row holding raw bytes for one DetailedElementAttribute, keyed by and
 * sharing that attribute's id. The id field writes the key column and the one-to-one association
 * only reads it. The byte content is a large object passed in and out by reference and plays no
 * part in equals or hashCode.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "DetailedTypeTinyBlob")
@XmlRootElement
@NamedQueries({
    // No query filters on Content; rows are reached only by a full scan or by the attribute id.
    @NamedQuery(name = "DetailedTypeTinyBlob.findAll", query = "SELECT d FROM DetailedTypeTinyBlob d"),
    @NamedQuery(name = "DetailedTypeTinyBlob.findByDetailedElementAttributeID", query = "SELECT d FROM DetailedTypeTinyBlob d WHERE d.detailedElementAttributeID = :detailedElementAttributeID") })
public class DetailedTypeTinyBlob implements Serializable {
	private static final long serialVersionUID = 1L;
	// Assigned by the caller, never generated; it must match the owning DetailedElementAttribute's
	// id.
	@Id
	@Basic(optional = false)
	@Column(name = "DetailedElementAttributeID")
	private Integer detailedElementAttributeID;
	// @Lob maps the array to a binary large object column; it is marked non-optional, so a null
	// array should not be persisted.
	@Basic(optional = false)
	@Lob
	@Column(name = "Content")
	private byte[] content;
	// Read-only side of the shared key: replacing the attribute here does not change the stored
	// row; change detailedElementAttributeID instead.
	@JoinColumn(name = "DetailedElementAttributeID", referencedColumnName = "DetailedElementAttributeID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private DetailedElementAttribute detailedElementAttribute;

	public DetailedTypeTinyBlob() {
	}

	public DetailedTypeTinyBlob(Integer detailedElementAttributeID) {
		this.detailedElementAttributeID = detailedElementAttributeID;
	}

	// Keeps the array the caller passes, not a copy, so later writes to that array change this
	// entity's content.
	public DetailedTypeTinyBlob(Integer detailedElementAttributeID,
			byte[] content) {
		this.detailedElementAttributeID = detailedElementAttributeID;
		this.content = content;
	}

	public Integer getDetailedElementAttributeID() {
		return detailedElementAttributeID;
	}

	public void setDetailedElementAttributeID(
			Integer detailedElementAttributeID) {
		this.detailedElementAttributeID = detailedElementAttributeID;
	}

	// Returns the stored array itself, so changes a caller makes to it alter the entity's content.
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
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
		// Integer hashCode is its value, so id 9 hashes to 9 and a null id to 0; the byte content
		// is not hashed.
		hash += (detailedElementAttributeID != null ? detailedElementAttributeID
				.hashCode()
				: 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof DetailedTypeTinyBlob)) {
			return false;
		}
		DetailedTypeTinyBlob other = (DetailedTypeTinyBlob) object;
		// Only ids are compared; two blobs with different bytes but the same id are equal.
		if ((this.detailedElementAttributeID == null && other.detailedElementAttributeID != null)
				|| (this.detailedElementAttributeID != null && !this.detailedElementAttributeID
						.equals(other.detailedElementAttributeID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For id 9 this yields the qualified class name followed by [ detailedElementAttributeID=9
		// ]; the bytes are never printed.
		return "com.peldaria.utp.persistence.entitites.DetailedTypeTinyBlob[ detailedElementAttributeID="
				+ detailedElementAttributeID + " ]";
	}

}
