/*
 * A FieldOperation whose constructor passes the type "Delete" to its parent.
 */
package cn.bmob;

final class DeleteOperation extends FieldOperation {
    public DeleteOperation() {
        super("Delete");
    }
}
