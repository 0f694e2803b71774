package app.ui;

/**
 * The four arithmetic operations.
 */
public enum OperationType {
    /**
     * Declaration order fixes the ordinals 0 to 3, and reordering the entries changes them.
     */
    ADD,
    SUBTRACT,
    MULTIPLY,
    DIVIDE
}
