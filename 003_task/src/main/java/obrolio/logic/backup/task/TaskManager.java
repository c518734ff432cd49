/*
 * Loads, holds and saves the backup task tree in Tasks.xml under ConfigBackup's path, using JAXB
 * with RootElement as the document root. init must run first. It builds the JAXB context, then
 * either writes a fresh config holding one default group or reads the file. When reading, it links
 * each task to its group and moves the id counter past every id in use. getTaskManager returns a
 * single shared instance after init, and persist writes the whole tree back. All state is static,
 * so every instance shares it.
 */
package obrolio.logic.backup.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import obrolio.logic.backup.ConfigBackup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {

    private static TaskManager theTaskManager = null;
    private static RootElement rootElement = null;
    private static JAXBContext context;
    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);
    private static final String CONFIG_NAME = "Tasks.xml";
    /**
     * Resolved when the class loads, so ConfigBackup must already supply its path at that point.
     */
    private final static File CONFIG_FILE = new File(ConfigBackup.getInstance().getPath(), CONFIG_NAME);

    private static int nextId;
    private static boolean inited = false;
    private static GroupTask defaultGroup;
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.logic-backup");

    private TaskManager() {
    }

    public static void init() throws JAXBException {

        inited = true;
        try {
            context = JAXBContext.newInstance(RootElement.class);
        } catch (JAXBException ex) {
            logger.error("cannot init JAXBContext", ex);
            // The process exits if the context can't be built, because both loading and saving
            // need it.
            System.exit(-1);    // should not happen
        }

        if (!CONFIG_FILE.exists()) {
            createEmptyConfig();
        } else {
            // load it
            Unmarshaller u = context.createUnmarshaller();
            rootElement = (RootElement) u.unmarshal(new StreamSource(CONFIG_FILE));

            for (GroupTask g : rootElement.getGroups()) {
                // The group with id "0" becomes the default group; if no group has that id,
                // defaultGroup keeps its previous value, which is null on a first init.
                if ("0".equals(g.getId()))
                    defaultGroup = g;
                keepNextIdAbove(g.id);
                for (Task t : g.getTasks()) {
                    // Sets each loaded task's parent, so GroupTask.addTask can later remove the
                    // task from this group when it is moved.
                    t.setParent(g);
                    keepNextIdAbove(t.id);
                }
            }
        }
    }

    /**
     * nextId ends one above the highest parsable id of the groups and tasks, so a new task or
     * group never takes an id in use; for example, ids 3, 7, 5 give 8. Non-numeric ids are logged
     * and skipped.
     */
    private static void keepNextIdAbove(String taskId) {
        try {
            int id = Integer.parseInt(taskId);
            nextId = Math.max(nextId, id + 1);
        } catch (Exception ex) {
            logger.error("parse id error", ex);
        }
    }
    
    public GroupTask getDefaultGroup(){
        return defaultGroup;
    }

    public static void createEmptyConfig() throws JAXBException {
        // The counter restarts at 0 for a new tree before defaultGroup.setId runs.
        nextId = 0;
        rootElement = new RootElement();
        defaultGroup = new GroupTask();
        defaultGroup.setName(rb.getString("GROUP_DEFAULT"));
        defaultGroup.setId();
        
        rootElement.addGroup(defaultGroup);
        persist();
    }

    public static TaskManager getTaskManager() {
        // Calling this before init ends the process with exit code -1.
        if (!inited) {
            System.err.println("TaskManager.init() should be called");
            System.exit(-1);
        }

        if (theTaskManager == null) {
            theTaskManager = new TaskManager();
        }

        return theTaskManager;
    }

    public RootElement getRootElement() {
        return rootElement;
    }

    public void deleteGroup(GroupTask t) {
        rootElement.getGroups().remove(t);
    }

    public static String generateId() {
        // Returns the current value and then increments it; after loaded ids up to 7, the next
        // call returns "8".
        String ret = String.valueOf(nextId);
        nextId++;
        return ret;
    }

    /**
     * Overwrites Tasks.xml with the whole current tree, indented. A file that cannot be written
     * throws a JAXBException with the cause's message.
     */
    public static void persist() throws JAXBException {

        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(CONFIG_FILE);
        } catch (FileNotFoundException ex) {
            logger.error("", ex);
            throw new JAXBException(ex.getMessage(), ex);
        }

        Marshaller marshaller = context.createMarshaller();

        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        // The file is closed once written; a failure to close it fails the save too.
        try (FileOutputStream out = fileOutputStream) {
            marshaller.marshal(rootElement, out);
        } catch (IOException ex) {
            throw new JAXBException(ex.getMessage(), ex);
        }
    }
}
