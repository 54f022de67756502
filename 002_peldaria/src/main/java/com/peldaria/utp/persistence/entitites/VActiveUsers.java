/*
 * Maps the vActiveUsers table as a JPA and JAXB entity with four int columns, SummaryElement,
 * ResultOnTime, Offset and ActiveUsers, each with its own named equality finder. The columns are
 * plain numbers, not relations, and ResultOnTime alone serves as the key.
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
 * Each finder matches one int column exactly. For example, findByActiveUsers with activeUsers set
 * to 10 returns every row whose ActiveUsers column is 10.
 */
@Entity
@Table(name = "vActiveUsers")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "VActiveUsers.findAll", query = "SELECT v FROM VActiveUsers v"), @NamedQuery(name = "VActiveUsers.findBySummaryElement", query = "SELECT v FROM VActiveUsers v WHERE v.summaryElement = :summaryElement"), @NamedQuery(name = "VActiveUsers.findByResultOnTime", query = "SELECT v FROM VActiveUsers v WHERE v.resultOnTime = :resultOnTime"), @NamedQuery(name = "VActiveUsers.findByOffset", query = "SELECT v FROM VActiveUsers v WHERE v.offset = :offset"), @NamedQuery(name = "VActiveUsers.findByActiveUsers", query = "SELECT v FROM VActiveUsers v WHERE v.activeUsers = :activeUsers")})
public class VActiveUsers implements Serializable {
    // With no explicit constructor, the compiler's default no-arg constructor serves JPA. With no
    // equals or hashCode override, instances compare by reference.
    private static final long serialVersionUID = 1L;
    // A plain int column, not a mapped relation, so reading it loads no SummaryElement.
    @Basic(optional = false)
    @Column(name = "SummaryElement")
    private int summaryElement;
    // ResultOnTime is the only key, so within one persistence context every row sharing a
    // ResultOnTime value maps to a single instance.
    @Id
    @Basic(optional = false)
    @Column(name = "ResultOnTime")
    private int resultOnTime;
    @Basic(optional = false)
    @Column(name = "Offset")
    private int offset;
    @Basic(optional = false)
    @Column(name = "ActiveUsers")
    private int activeUsers;

    public int getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(int summaryElement) {
        this.summaryElement = summaryElement;
    }

    public int getResultOnTime() {
        return resultOnTime;
    }

    public void setResultOnTime(int resultOnTime) {
        this.resultOnTime = resultOnTime;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }
    
}
