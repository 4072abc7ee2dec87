/*
 * Holds the checked state of seven checkboxes as separate boolean flags, and the class gives the
 * numbers no meaning. One constructor starts every flag unchecked, and another sets each flag
 * explicitly. checkAll sets all seven flags, and clone makes an independent copy.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

public class CheckBoxesState implements Cloneable {

    private boolean isCheckBox1Checked;
    private boolean isCheckBox2Checked;
    private boolean isCheckBox3Checked;
    private boolean isCheckBox4Checked;
    private boolean isCheckBox5Checked;
    private boolean isCheckBox6Checked;
    private boolean isCheckBox7Checked;

    /**
     * The explicit false assignments match Java's default for boolean fields; they only make the
     * unchecked starting state visible.
     */
    public CheckBoxesState() {
        this.isCheckBox1Checked = false;
        this.isCheckBox2Checked = false;
        this.isCheckBox3Checked = false;
        this.isCheckBox4Checked = false;
        this.isCheckBox5Checked = false;
        this.isCheckBox6Checked = false;
        this.isCheckBox7Checked = false;
    }

    /**
     * Arguments are taken in box order, first to seventh, so swapping two positions silently swaps
     * the states of two boxes.
     */
    public CheckBoxesState(boolean isCheckBox1Checked, boolean isCheckBox2Checked, boolean isCheckBox3Checked, boolean isCheckBox4Checked, boolean isCheckBox5Checked, boolean isCheckBox6Checked, boolean isCheckBox7Checked) {
        this.isCheckBox1Checked = isCheckBox1Checked;
        this.isCheckBox2Checked = isCheckBox2Checked;
        this.isCheckBox3Checked = isCheckBox3Checked;
        this.isCheckBox4Checked = isCheckBox4Checked;
        this.isCheckBox5Checked = isCheckBox5Checked;
        this.isCheckBox6Checked = isCheckBox6Checked;
        this.isCheckBox7Checked = isCheckBox7Checked;
    }

    public boolean isCheckBox1Checked() {
        return isCheckBox1Checked;
    }

    public void setCheckBox1Checked(boolean checkBox1Checked) {
        isCheckBox1Checked = checkBox1Checked;
    }

    public boolean isCheckBox2Checked() {
        return isCheckBox2Checked;
    }

    public void setCheckBox2Checked(boolean checkBox2Checked) {
        isCheckBox2Checked = checkBox2Checked;
    }

    public boolean isCheckBox3Checked() {
        return isCheckBox3Checked;
    }

    public void setCheckBox3Checked(boolean checkBox3Checked) {
        isCheckBox3Checked = checkBox3Checked;
    }

    public boolean isCheckBox4Checked() {
        return isCheckBox4Checked;
    }

    public void setCheckBox4Checked(boolean checkBox4Checked) {
        isCheckBox4Checked = checkBox4Checked;
    }

    public boolean isCheckBox5Checked() {
        return isCheckBox5Checked;
    }

    public void setCheckBox5Checked(boolean checkBox5Checked) {
        isCheckBox5Checked = checkBox5Checked;
    }

    public boolean isCheckBox6Checked() {
        return isCheckBox6Checked;
    }

    public void setCheckBox6Checked(boolean checkBox6Checked) {
        isCheckBox6Checked = checkBox6Checked;
    }

    public boolean isCheckBox7Checked() {
        return isCheckBox7Checked;
    }

    public void setCheckBox7Checked(boolean checkBox7Checked) {
        isCheckBox7Checked = checkBox7Checked;
    }

    /**
     * Goes through the setters one at a time. No method clears all seven, so unchecking means
     * calling each setter with false or building a new instance.
     */
    public void checkAll() {
        setCheckBox1Checked(true);
        setCheckBox2Checked(true);
        setCheckBox3Checked(true);
        setCheckBox4Checked(true);
        setCheckBox5Checked(true);
        setCheckBox6Checked(true);
        setCheckBox7Checked(true);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the seven primitive flags, so the copy changes independently of the
        // original. Implementing Cloneable keeps super.clone from throwing
        // CloneNotSupportedException, and callers must cast the Object result.
        return super.clone();
    }
}
