/*
 * Holds an ordered list of tasks, mapped to XML as tasks/task, and keeps each task's parent link
 * in step with the list it sits in. Adding a task moves it: the task is added here, then removed
 * from any other group it belonged to, and its parent is set to this group.
 */
package obrolio.logic.backup.task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GroupTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupTask extends Task {

    @XmlElementWrapper(name = "tasks")
    @XmlElement(name = "task")
    private List<Task> taskList = new ArrayList<>();

    public void addTask(Task t) {
        if(taskList == null)
            taskList = new ArrayList<>();
        
        taskList.add(t);
        
        // The old group is changed only when it is a different group; when the old parent is this
        // group, nothing is removed and the parent is not reset.
        GroupTask origParent = t.getParent();
        if(origParent != this){
            if(origParent != null)
                origParent.removeTask(t);
            t.setParent(this);
        }
    }

    public void addTask(int idx, Task t) {
        if(taskList == null)
            taskList = new ArrayList<>();
        
        taskList.add(idx,t);
        
        GroupTask origParent = t.getParent();
        if(origParent != this){
            if(origParent != null)
                origParent.removeTask(t);
            t.setParent(this);
        }
        
    }
    
    /**
     * List.remove drops only the first element equal to t, and it leaves the task's parent
     * unchanged.
     */
    public void removeTask(Task t){
        taskList.remove(t);
    }
    
    public List<Task> getTasks(){
        return taskList;
    }

    @Override
    public boolean performTask() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTaskIdentifier() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
