package script.server;

/**
 * Marks the node that assigns a value: to a variable, or to the script's result.
 */
public interface AssignmentNode
{
}
