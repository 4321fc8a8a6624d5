// Stand-in for the Power Manager core's record of a command run on a node.
package com.hp.mx.core.tools.powermgr;

import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Command {

    private static final Map<MxNodeKey, Command> ourLastCommands = new ConcurrentHashMap<MxNodeKey, Command>();

    public Calendar executionTime = Calendar.getInstance();

    /** The error the command ended with, null when it succeeded. */
    public Exception errException;

    /**
     * Records a command just run on this node, as its last command.
     */
    Command(MxNodeKey key, Exception errException) {
        this.errException = errException;
        ourLastCommands.put(key, this);
    }

    public static Command getLastCommand(MxNodeKey key) {
        return ourLastCommands.get(key);
    }
}
