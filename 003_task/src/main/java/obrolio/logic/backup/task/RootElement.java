/*
 * Top of the task XML document, named ME-Backup, which holds the list of groups under
 * groups/group. XmlSeeAlso names the task subclasses so that a JAXB context built from this class
 * alone can read and write each of them.
 */
package obrolio.logic.backup.task;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name = "ME-Backup")
@XmlSeeAlso({Task.class, CopyFolderTask.class, SyncFolderTask.class, CpZippedFolderTask.class,
    GroupTask.class, RuntimeExecTask.class})
@XmlAccessorType(XmlAccessType.FIELD)
public class RootElement {
    @XmlElementWrapper(name = "groups")
    @XmlElement(name = "group")
    private ArrayList<GroupTask> groups = new ArrayList<>();
    
    public ArrayList<GroupTask> getGroups(){
        return groups;
    }
    
    public void addGroup(GroupTask group){
        groups.add(group);
    }
}
