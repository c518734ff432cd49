/*
 * Runs the command held in the task's param as an external process through Exec.start. Exec.start
 * receives the result subscriber and its return value decides success. param is split into
 * arguments on spaces, and each single-quoted part is kept as one argument.
 */
package obrolio.logic.backup.task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import obrolio.logic.backup.task.execproc.Exec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType(name = "RuntimeExecTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class RuntimeExecTask extends Task{
    
    private static final Logger logger = LoggerFactory.getLogger(RuntimeExecTask.class);
    
    @Override
    public String getTaskIdentifier() {
        return getIdentifier();
    }

    public static String getIdentifier() {
        return "Exec Command";
    }

    @Override
    public boolean performTask() {
        List<String> cmdList = new ArrayList<>();
        logger.debug("Exec cmd: "+param);
        // parse cmd:
        // use cmd, or split param into segements
        if(param.contains("'")){ 
            // idx is the position of the last quote seen, and inQuote flips at each quote. For
            // example, "cp 'my file' /tmp" gives [cp, my file, /tmp]. Quoted text is kept exactly
            // as written, spaces included, and an unclosed quote takes the rest of the line as one
            // argument.
            int idx = -1;
            boolean inQuote = false;
            while(true){
                int nextIdx = param.indexOf("'", idx + 1);
                String str = null;
                if(nextIdx == -1){
                    str = param.substring(idx + 1, param.length());
                    if(inQuote)
                        cmdList.add(str);
                    else if(!str.trim().isEmpty()){
                        // unquoted parts are split into separate arguments
                        for(String seg : str.trim().split("[ ]+"))
                            cmdList.add(seg);
                    }
                    break;
                }
                str = param.substring(idx + 1, nextIdx);
                // A quoted part is added even when it is empty, so two adjacent quotes give an
                // empty argument.
                if(inQuote)
                    cmdList.add(str);
                else if(!str.trim().isEmpty()){
                    // Splits only on space characters, so tabs stay part of an argument.
                    for(String seg : str.trim().split("[ ]+"))
                        cmdList.add(seg);
                }
                idx = nextIdx;
                inQuote = !inQuote;
            }
        }
        else{
            // Leading and trailing spaces are dropped first, so " ls -l" gives [ls, -l].
            for(String str : param.trim().split("[ ]+"))
                cmdList.add(str);
        }
        
        return Exec.start(cmdList, resultSubscriber);
    }
    
}
