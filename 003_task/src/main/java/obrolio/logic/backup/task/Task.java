package obrolio.logic.backup.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import obrolio.common.interf.Confirmer;

/**
 * Base of every task and group, stored in Tasks.xml. The parent, the confirmer and the result
 * subscriber only live while the program runs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Task {

    protected String id;
    protected String name;
    protected String source;
    protected String destination;
    protected String param;
    protected boolean isSelected;

    @XmlTransient
    protected GroupTask parent;
    @XmlTransient
    protected Confirmer confirmer;
    @XmlTransient
    protected ResultSubscriber resultSubscriber;

    public String getId() {
        return id;
    }

    /**
     * Takes the next free id from TaskManager.
     */
    public void setId() {
        id = TaskManager.generateId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public GroupTask getParent() {
        return parent;
    }

    public void setParent(GroupTask parent) {
        this.parent = parent;
    }

    public void setConfirmer(Confirmer confirmer) {
        this.confirmer = confirmer;
    }

    /**
     * Called before the task is edited. Every task type keeps its options in fields of its own,
     * so there is nothing to read from param here.
     */
    public void parseParam() {
    }

    /**
     * Runs the task, sending its messages to resultSubscriber; true on success.
     */
    public abstract boolean performTask();

    public abstract String getTaskIdentifier();
}
