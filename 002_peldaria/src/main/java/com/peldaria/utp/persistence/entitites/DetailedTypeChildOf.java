/*
 * JPA entity recording that one DetailedElement is a child of another, keyed by the child
 * element's ID, so each element has at most one such row. It maps the same shape as
 * DetailedElementChild but carries no Definition type. Identity rests on the key alone.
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

@Entity
@Table(name = "DetailedTypeChildOf")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "DetailedTypeChildOf.findAll", query = "SELECT d FROM DetailedTypeChildOf d"), @NamedQuery(name = "DetailedTypeChildOf.findByChild", query = "SELECT d FROM DetailedTypeChildOf d WHERE d.child = :child")})
public class DetailedTypeChildOf implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is not generated; set it to the child's DetailedElementID before persist.
    @Id
    @Basic(optional = false)
    @Column(name = "Child")
    private Integer child;
    // Shares the Child column with the key but is neither inserted nor updated through it, so only
    // the child field decides which element the row stores.
    @JoinColumn(name = "Child", referencedColumnName = "DetailedElementID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private DetailedElement detailedElement;
    // Required parent element in the Parent column; one parent may have many rows.
    @JoinColumn(name = "Parent", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement parent;

    public DetailedTypeChildOf() {
    }

    public DetailedTypeChildOf(Integer child) {
        this.child = child;
    }

    public Integer getChild() {
        return child;
    }

    public void setChild(Integer child) {
        this.child = child;
    }

    public DetailedElement getDetailedElement() {
        return detailedElement;
    }

    public void setDetailedElement(DetailedElement detailedElement) {
        this.detailedElement = detailedElement;
    }

    public DetailedElement getParent() {
        return parent;
    }

    public void setParent(DetailedElement parent) {
        this.parent = parent;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the key's hash, or 0 while the key is null.
        hash += (child != null ? child.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedTypeChildOf)) {
            return false;
        }
        DetailedTypeChildOf other = (DetailedTypeChildOf) object;
        // Equal when both keys are null or equal; the parent is not compared, so rows for child 4
        // match whatever parent each holds.
        if ((this.child == null && other.child != null) || (this.child != null && !this.child.equals(other.child))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.DetailedTypeChildOf[ child=" + child + " ]";
    }
    
}
