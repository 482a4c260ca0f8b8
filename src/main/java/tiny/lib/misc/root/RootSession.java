/*
 * Runs a long-lived shell process, by default "su -c sh", and feeds it one command at a time
 * through stdin. With echo on, each command is followed by an echo of the signature, the exit
 * status and the signature again. stdout is read line by line up to that marker to get the
 * command's output and exit code, then whatever stderr has ready is collected. attach probes the
 * shell with "echo 1"; run executes commands; exit sends "exit" and releases the process and its
 * streams.
 */
package tiny.lib.misc.root;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import tiny.lib.log.Log2;
import tiny.lib.misc.blob.TextUtils2;
import tiny.lib.misc.reflect.box.Holder;

public class RootSession
{
    /**
     * ISO-8859-1 maps each byte 0..255 to the char of the same value. Casting a char from
     * stdout.read back to byte therefore recovers the original byte in the binary read.
     */
    private static final Charset charset = Charset.forName("ISO-8859-1");

    /**
     * Static, so it mutes debug and verbose logging for every session; some error and debug logs
     * ignore it.
     */
    private static boolean quiet = false;

    public static void setQuiet(boolean quiet)
    {
        RootSession.quiet = quiet;
    }

    @NonNull
    public static RootSession open()
    {
        // Starts the shell via su with the echo marker enabled.
        return create(true, "su", "-c", "sh");
    }

    @NonNull
    public static RootSession create(boolean echo, String command, String ... args)
    {
        RootSession result = new RootSession(echo);

        Process process;
        // Builds the argument array as the command followed by its args.
        String[] cmd = new String[args.length + 1];
        System.arraycopy(args, 0, cmd, 1, args.length);
        cmd[0] = command;

        try
        {
            if (!quiet)
            {
                Log2.debug("[RootSession.create]");
            }
            process = Runtime.getRuntime().exec(cmd);
        }
        catch (IOException e)
        {
            if (!quiet)
            {
                Log2.error("[RootSession.create]: failed getting runtime", e);
            }
            // The session keeps a null process, so isRunning is false and run returns a failed
            // result.
            result.failed = true;
            return result;
        }

        if (process != null)
        {
            result.attach(process);
        }
        else
        {
            if (!quiet)
            {
                Log2.debug("[RootSession.create]: error! we don't have root.");
            }
            result.failed = true;
            return result;
        }

        return result;
    }

    /**
     * Once non-null, this holds the shell's own exit value and makes isRunning false.
     */
    @Nullable
    private Process process;

    @Nullable
    private Integer exitCode;

    private boolean failed;
    private boolean closed;
    /**
     * True after a command was sent without the echo marker; exit then skips sending "exit".
     */
    private boolean detached;
    @Nullable
    private OutputStreamWriter stdinWriter;
    @Nullable
    private BufferedWriter stdin;
    @Nullable
    private InputStreamReader stdoutReader;
    @Nullable
    private BufferedReader stdout;
    @Nullable
    private InputStreamReader stderrReader;
    @Nullable
    private BufferedReader stderr;
    private boolean withEcho;
    /**
     * One character readLineRaw read ahead and holds for its next call; -1 means none.
     */
    private int pendingChar = -1;

    private RootSession()
    {
        this(true);
    }

    private RootSession(boolean withEcho)
    {
        this.withEcho = withEcho;
    }

    @NonNull
    private Shell.CommandResult execCommand(@NonNull String command, @Nullable Holder<byte[]> binDataHolder)
    {
        return execCommandInternal(command, binDataHolder, withEcho);
    }

    /**
     * Without attachEcho the command is written and the method returns at once, reading nothing.
     * Otherwise "ls" is sent as "ls; echo <sig>$?<sig>". The shell expands $? to ls's status, so
     * the marker line ends with, for example, "<sig>0<sig>".
     */
    @NonNull
    private Shell.CommandResult execCommandInternal(@NonNull String command,
                                                    @Nullable Holder<byte[]> binDataHolder,
                                                    boolean attachEcho)
    {
        @NonNull Shell.CommandResult result = new Shell.CommandResult(command);

        boolean wantEvent;

        try
        {
            if (!quiet)
            {
                Log2.debug("[RootSession.execCommandInternal] exec '%s'", command);
            }
            result.process = this.process;
            stdin.write(command);
            if (!attachEcho)
            {
                stdin.write("\n");
                stdin.flush();
                detached = true;
                return result;
            }

            detached = false;
            stdin.write("; echo " + signature + AfterCommand + signature);
            stdin.write("\n");
            stdin.flush();
            wantEvent = true;
        }
        catch (IOException e)
        {
            Log2.error("[RootSession.execCommandInternal] write error", e);
            wantEvent = false;
        }

        try
        {
            if (wantEvent)
            {
                for (;;)
                {
                    String line = stdout.readLine();
                    if (line == null)
                    {
                        break;
                    }

                    boolean gotEcho = false;
                    if (line.endsWith(signature))
                    {
                        // Strips the trailing signature, then scans back over digits and '-' to
                        // split off the exit code. Example: "foo<sig>1<sig>" gives tmp
                        // "foo<sig>1", retCodeStr "1" and echoStr "foo<sig>". The line kept as
                        // output is then "foo".
                        String tmp = line.substring(0, line.length() - signature.length());

                        int i;
                        for (i = tmp.length() - 1; i >= 0; i--)
                        {
                            char c = tmp.charAt(i);
                            if (!Character.isDigit(c) && c != '-')
                            {
                                break;
                            }
                        }

                        String retCodeStr = tmp.substring(i + 1);
                        String echoStr = tmp.substring(0, i + 1);

                        try
                        {
                            result.exitCode = Integer.parseInt(retCodeStr);
                        }
                        catch (NumberFormatException e)
                        {
                            Log2.error("[RootSession.execCommandInternal] retCode error", e);
                            result.exitCode = -1;
                        }

                        // Without the leading signature the marker is taken as incomplete, and
                        // reading stops without adding the line.
                        if (!echoStr.endsWith(signature))
                        {
                            Log2.debug("[RootSession.execCommandInternal] signature begin not found, '%s'", line);
                            break;
                        }

                        // Output printed by the command without a trailing line break precedes the marker
                        line = echoStr.substring(0, echoStr.length() - signature.length());
                        if (TextUtils2.isEmpty(line))
                        {
                            // A marker with no output before it ends reading without adding an
                            // empty line.
                            break;
                        }
                        gotEcho = true;
                    }
                    else if (binDataHolder != null)
                    {
                        // A line "BIN DATA:n" announces n raw characters that follow, read one by
                        // one as bytes into the holder. The header line itself is still added to
                        // stdout, and the check is skipped on marker lines.
                        String sign = "BIN DATA:";
                        if (line.startsWith(sign))
                        {
                            int length = TextUtils2.parseIntOr(line.substring(sign.length()), 0);
                            if (length > 0)
                            {
                                byte[] array = new byte[length];
                                for (int i = 0; i < array.length; i++)
                                {
                                    array[i] = (byte) stdout.read();
                                }
                                binDataHolder.setValue(array);
                            }
                        }
                    }

                    if (!quiet)
                    {
                        Log2.verbose("[RootSession.execCommandInternal][stdout]: %s", line);
                    }
                    result.stdout.add(line);

                    // Thread.interrupted clears the flag. The method returns before reading
                    // stderr, and the rest of this command's output stays unread.
                    if (Thread.interrupted())
                    {
                        Log2.debug("[RootSession.execCommandInternal]: we got interrupted.");
                        result.interrupted = true;
                        return result;
                    }

                    if (gotEcho)
                    {
                        break;
                    }
                }

                // Takes only stderr text that is ready without blocking. Leading empty lines are
                // dropped until the first non-empty one.
                for (;;)
                {
                    String err = readLineRaw(stderr);
                    if (err == null)
                    {
                        break;
                    }
                    if (result.stderr.size() != 0 || err.length() != 0)
                    {
                        if (!quiet)
                        {
                            Log2.debug("[RootSession.execCommandInternal][stderr]: %s", err);
                        }
                        result.stderr.add(err);
                    }
                }
            }

            if (!quiet)
            {
                Log2.debug("[RootSession.execCommandInternal]: returned value: %d", result.exitCode);
            }
        }
        catch (IOException e)
        {
            Log2.error("[RootSession.execCommandInternal]: IOException", e);
            result.failed = true;
            return result;
        }

        Integer exitValue = null;
        try
        {
            // If writing failed there is no marker to wait for, so it waits for the shell to end.
            // Otherwise exitValue throws while the shell is alive, leaving exitValue null.
            if (!wantEvent)
            {
                try
                {
                    process.waitFor();
                }
                catch (InterruptedException ignored)
                { }
            }

            exitValue = process.exitValue();
        }
        catch (IllegalThreadStateException ignored)
        { }

        // Marks the result failed if the shell exited non-zero, or if no exit code was parsed:
        // exitCode stays -1 when stdout ended before the marker. Storing the shell's value in the
        // session makes isRunning false.
        if (exitValue != null || result.exitCode == -1)
        {
            this.exitCode = exitValue;
            if (!quiet)
            {
                Log2.debug("[RootSession.execCommandInternal] shell exit = %s", exitValue);
            }

            if (exitValue != null && exitValue != 0 || result.exitCode == -1)
            {
                result.failed = true;
            }
        }
        return result;
    }

    // Echoed around the exit status so the end of a command's output can be found
    public static final String signature = "AC0UmBcQL1Jp5SXT1lAmT42K7Dxu9yxs3C75mHa0AcZ0h0sicBAIyOFP";
    public static final String AfterCommand = "$?";

    /**
     * Wraps the three process pipes and probes with "echo 1". If the shell has already exited or
     * the probe failed, as when su is refused, the session is marked closed and released. failed
     * stays false in that case.
     */
    private void attach(Process process)
    {
        this.process = process;
        this.stdinWriter = new OutputStreamWriter(this.process.getOutputStream(), charset);
        this.stdin = new BufferedWriter(this.stdinWriter, 1024);

        this.stdoutReader = new InputStreamReader(this.process.getInputStream(), charset);
        this.stdout = new BufferedReader(this.stdoutReader, 1024);

        this.stderrReader = new InputStreamReader(this.process.getErrorStream(), charset);
        this.stderr = new BufferedReader(this.stderrReader, 1024);

        Shell.CommandResult result = execCommandInternal("echo 1", null, true);
        if (exitCode != null || result.failed)
        {
            closed = true;
            closeResources();
        }
    }

    /**
     * Destroys the process first, then closes the wrappers. The finally block nulls every
     * reference even if a close throws, so isRunning sees no process afterwards.
     */
    private void closeResources()
    {
        try
        {
            if (process != null)
            {
                process.destroy();
            }
            if (stdin != null)
            {
                stdin.close();
            }
            if (stdinWriter != null)
            {
                stdinWriter.close();
            }
            if (stdout != null)
            {
                stdout.close();
            }
            if (stdoutReader != null)
            {
                stdoutReader.close();
            }
            if (stderr != null)
            {
                stderr.close();
            }
            if (stderrReader != null)
            {
                stderrReader.close();
            }
        }
        catch (IOException e)
        {
            Log2.error("[RootSession.closeResources]", e);
        }
        finally
        {
            this.process = null;
            this.stdin = null;
            this.stdinWriter = null;
            this.stdout = null;
            this.stdoutReader = null;
            this.stderr = null;
            this.stderrReader = null;
        }
    }

    // Reads one line from the characters that are ready without blocking;
    // two different line break characters in a row end a single line.
    @Nullable
    private String readLineRaw(@NonNull BufferedReader reader) throws IOException
    {
        // Example: with "a\n\nb" ready, the first call returns "a" and holds the second '\n'. The
        // next call returns "" and holds 'b', and the third returns "b". It returns null only when
        // nothing is pending and nothing is ready.
        StringBuilder b = new StringBuilder();
        boolean first = true;
        int pchar = -1;

        if (pendingChar >= 0)
        {
            pchar = pendingChar;
            if (!isLineBreak(pchar))
            {
                b.append((char) pendingChar);
            }
            pendingChar = -1;
            first = false;
        }

        for (;;)
        {
            if (!reader.ready()) break;

            int ch = reader.read();
            if (ch < 0)
            {
                break;
            }

            if (!isLineBreak(ch))
            {
                if (isLineBreak(pchar))
                {
                    pendingChar = ch;
                    break;
                }

                b.append((char) ch);
            }
            else
            {
                if (isLineBreak(pchar))
                {
                    if (pchar != ch)
                    {
                        break;
                    }
                    else
                    {
                        pendingChar = ch;
                        break;
                    }
                }
            }

            first = false;
            pchar = ch;
        }

        return first ? null : b.toString();
    }

    private boolean isLineBreak(int ch)
    {
        return ch == '\r' || ch == '\n';
    }

    /**
     * When the session is not running or the command is empty, it returns a result without
     * touching the shell, copying the session's failed and closed flags. An empty command gets
     * 127, so isSuccess is false.
     */
    @NonNull
    public Shell.CommandResult run(@NonNull String command)
    {
        if (!isRunning() || TextUtils2.isEmpty(command))
        {
            Shell.CommandResult result = new Shell.CommandResult(command);
            result.failed = failed;
            result.closed = closed;

            if (TextUtils2.isEmpty(command))
            {
                result.exitCode = 127;
            }
            return result;
        }

        Shell.CommandResult result = execCommand(command, null);
        return result;
    }

    public void exit()
    {
        Throwable exception = null;
        try
        {
            // "exit" goes through the echo path, and only when the last command waited for its
            // marker and the shell still runs.
            if (!detached && isRunning())
            {
                execCommand("exit", null);
            }
        }
        catch (Throwable e)
        {
            exception = e;
        }

        closeResources();
        if (exception != null)
        {
            // Any error from sending "exit" is rethrown wrapped, but only after the resources are
            // released.
            throw new RuntimeException(exception);
        }
    }

    public boolean isClosed()
    {
        return closed;
    }

    public boolean hasFailed()
    {
        return failed;
    }

    public boolean isRunning()
    {
        boolean running = !closed && !failed && process != null && exitCode == null;

        if (running)
        {
            try
            {
                // exitValue throws IllegalThreadStateException while the process is alive, so
                // reaching the next line means it has ended.
                process.exitValue();
                running = false;
            }
            catch (IllegalThreadStateException ignored) {}
        }

        return running;
    }
}
