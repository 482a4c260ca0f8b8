/*
 * Holds the outcome of one shell command: its text, stdout and stderr lines, exit code and flags.
 * isSuccess needs exit code 0 with neither failed nor closed set. exitCode starts at -1, so a
 * command whose status is never parsed does not succeed.
 */
package tiny.lib.misc.root;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class Shell
{
    public static class CommandResult
    {
        @Nullable
        public Process process;

        public final String command;

        @NonNull
        public final List<String> stdout;

        @NonNull
        public final List<String> stderr;

        public boolean failed = false;

        public boolean closed = false;

        public int exitCode = -1;

        /**
         * Set when the reading thread was interrupted before the command's output was fully read.
         */
        public boolean interrupted = false;

        public CommandResult(String command)
        {
            this.command = command;
            this.stdout = new ArrayList<>();
            this.stderr = new ArrayList<>();
        }

        public boolean isSuccess()
        {
            return !failed && !closed && exitCode == 0;
        }
    }
}
