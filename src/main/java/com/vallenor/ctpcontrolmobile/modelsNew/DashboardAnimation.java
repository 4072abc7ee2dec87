/*
 * Holds the dashboard's animation requests as plain mutable state. Four independent flags say
 * whether the paper bin, queue lock, CTP status and processor should animate. Two enum values pick
 * which variant to play for the paper bin and the CTP status. Nothing here links a flag to its
 * variant, so setting a flag leaves the variant as it was, and the reverse.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

/**
 * Class to hold booleans that describe what should be animated in the dashboard
 */

public class DashboardAnimation {

    /**
     * All flags start false, so a freshly built instance requests no animation at all.
     */
    private boolean needToAnimatePaperBin = false;
    private boolean needToAnimateQueueLock = false;
    private boolean needToAnimateCtpStatus = false;
    private boolean needToAnimateProcessor = false;


    public enum PaperBinAnimType {BIN_STATUS_0, BIN_STATUS_1, BIN_STATUS_2}
    public enum CTPStatusAnimType {ATTENTION, WAIT_FOR_USER, WORKING, OTHER}

    /**
     * Both variant fields start null, and their getters return null until the matching setter is
     * called.
     */
    private PaperBinAnimType paperBinAnimType;
    private CTPStatusAnimType ctpStatusAnimType;


    public boolean isNeedToAnimatePaperBin() {
        return needToAnimatePaperBin;
    }

    public void setNeedToAnimatePaperBin(boolean needToAnimatePaperBin) {
        this.needToAnimatePaperBin = needToAnimatePaperBin;
    }

    public boolean isNeedToAnimateQueueLock() {
        return needToAnimateQueueLock;
    }

    public void setNeedToAnimateQueueLock(boolean needToAnimateQueueLock) {
        this.needToAnimateQueueLock = needToAnimateQueueLock;
    }

    public boolean isNeedToAnimateCtpStatus() {
        return needToAnimateCtpStatus;
    }

    public void setNeedToAnimateCtpStatus(boolean needToAnimateCtpStatus) {
        this.needToAnimateCtpStatus = needToAnimateCtpStatus;
    }

    public boolean isNeedToAnimateProcessor() {
        return needToAnimateProcessor;
    }

    public void setNeedToAnimateProcessor(boolean needToAnimateProcessor) {
        this.needToAnimateProcessor = needToAnimateProcessor;
    }

    public PaperBinAnimType getPaperBinAnimType() {
        return paperBinAnimType;
    }

    public void setPaperBinAnimType(PaperBinAnimType paperBinAnimType) {
        this.paperBinAnimType = paperBinAnimType;
    }

    public CTPStatusAnimType getCtpStatusAnimType() {

        return ctpStatusAnimType;
    }

    public void setCtpStatusAnimType(CTPStatusAnimType ctpStatusAnimType) {
        this.ctpStatusAnimType = ctpStatusAnimType;
    }
}
