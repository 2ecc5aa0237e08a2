package de.telrivan.apex.api.command;

/**
 * Represents a response after attempting execution of a command.
 */
public enum ExecutionResponse {

    /** Execution was not performed since command does not exist */
    NOT_EXIST,

    /** Invalid arguments were specified */
    INVALID_ARGS,

    /** Returned for internal/parse errors or if no commands exist */
    INTERNAL_ERROR,

    /** Sender does not have permission for execution */
    NO_PERMISSION,

    /** Execution was successful */
    SUCCESS,

    /** Command is not a console command (sender is a proxied player) */
    NOT_CONSOLE_COMMAND,

    /** Same as INVALID_ARGS but does not send parent commands if any exists */
    INVALID_ARGS_SILENT

    ;

    /**
     * Wraps the constant name, so SUCCESS prints as "ExecutionResponse[type=SUCCESS]". Code that
     * stores or compares the type as text should use name() instead.
     */
    @Override
    public String toString() {
        return String.format("ExecutionResponse[type=%s]", name());
    }

}
