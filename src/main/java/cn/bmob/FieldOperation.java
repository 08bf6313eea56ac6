/*
 * Base class extended by DeleteOperation; its constructor takes a type string.
 */
package cn.bmob;

class FieldOperation {

    public FieldOperation(String type) {
    }

}
