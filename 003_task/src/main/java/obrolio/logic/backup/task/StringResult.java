/*
 * Wraps a message string as a Result; toString returns it unchanged.
 */
package obrolio.logic.backup.task;

public class StringResult implements Result {
    private String str;
    
    public StringResult(String result){
        this.str = result;
    }

    @Override
    public String toString() {
        return str;
    }
}
