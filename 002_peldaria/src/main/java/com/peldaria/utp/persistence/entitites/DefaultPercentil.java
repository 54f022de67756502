/*
 * Maps the DefaultPercentil table. Each row carries three required integers, P1, P2 and P3, and
 * belongs to one SummaryAttribute through the AttributeEntry foreign key, so a SummaryAttribute
 * can have several such rows. The key is provider-generated, and the named queries look rows up by
 * key or by any single one of the three values. Identity rests on the generated key only.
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
@Table(name = "DefaultPercentil")
@XmlRootElement
@NamedQueries({
    // Each find-by query matches exactly one column, so matching several P values at once needs a
    // new query.
    @NamedQuery(name = "DefaultPercentil.findAll", query = "SELECT d FROM DefaultPercentil d"),
    @NamedQuery(name = "DefaultPercentil.findBySummaryStatsID", query = "SELECT d FROM DefaultPercentil d WHERE d.summaryStatsID = :summaryStatsID"),
    @NamedQuery(name = "DefaultPercentil.findByP1", query = "SELECT d FROM DefaultPercentil d WHERE d.p1 = :p1"),
    @NamedQuery(name = "DefaultPercentil.findByP2", query = "SELECT d FROM DefaultPercentil d WHERE d.p2 = :p2"),
    @NamedQuery(name = "DefaultPercentil.findByP3", query = "SELECT d FROM DefaultPercentil d WHERE d.p3 = :p3")})
public class DefaultPercentil implements Serializable {
    private static final long serialVersionUID = 1L;
    // Under AUTO generation the provider assigns summaryStatsID on persist, while the constructors
    // that take an ID set it directly.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "SummaryStatsID")
    private Integer summaryStatsID;
    // Because the field is declared int, an unset value is 0, and the one-argument constructor
    // leaves P1 to P3 at 0.
    @Basic(optional = false)
    @Column(name = "P1")
    private int p1;
    @Basic(optional = false)
    @Column(name = "P2")
    private int p2;
    @Basic(optional = false)
    @Column(name = "P3")
    private int p3;
    // Although the field is named attributeEntry, it holds the SummaryAttribute entity, joined
    // from the AttributeEntry column to its AttributeEntryID.
    @JoinColumn(name = "AttributeEntry", referencedColumnName = "AttributeEntryID")
    @ManyToOne(optional = false)
    private SummaryAttribute attributeEntry;

    public DefaultPercentil() {
    }

    public DefaultPercentil(Integer summaryStatsID) {
        this.summaryStatsID = summaryStatsID;
    }

    // Sets the key and all three values but not attributeEntry. That link must still be set before
    // persisting, because the join is declared optional=false.
    public DefaultPercentil(Integer summaryStatsID, int p1, int p2, int p3) {
        this.summaryStatsID = summaryStatsID;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public Integer getSummaryStatsID() {
        return summaryStatsID;
    }

    public void setSummaryStatsID(Integer summaryStatsID) {
        this.summaryStatsID = summaryStatsID;
    }

    public int getP1() {
        return p1;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public int getP2() {
        return p2;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public int getP3() {
        return p3;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public SummaryAttribute getAttributeEntry() {
        return attributeEntry;
    }

    public void setAttributeEntry(SummaryAttribute attributeEntry) {
        this.attributeEntry = attributeEntry;
    }

    // The hash is the key's hash, or 0 before the key is assigned, so it changes when the key is
    // set. Add instances to hashed collections only after that point.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (summaryStatsID != null ? summaryStatsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DefaultPercentil)) {
            return false;
        }
        DefaultPercentil other = (DefaultPercentil) object;
        // Traced: IDs 8 and 8 are equal, 8 and 9 differ, and null against 8 gives false in either
        // direction.
        if ((this.summaryStatsID == null && other.summaryStatsID != null) || (this.summaryStatsID != null && !this.summaryStatsID.equals(other.summaryStatsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.DefaultPercentil[ summaryStatsID=" + summaryStatsID + " ]";
    }
    
}
