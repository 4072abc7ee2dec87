/*
 * Holds one cassette or bin entry, which Gson maps from snake_case JSON keys, and picks the entry
 * in use from a list. Media and paper-bin counter levels are stored as raw integers, the form Gson
 * reads and writes, while the public accessors convert them to and from StatusType. Callers
 * therefore see the enum, and the JSON keeps plain numbers. equals and hashCode cover the same ten
 * fields, so equal entries hash alike.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CTPMedia  {

	/**
	 * Cassette / bin number.
	 */
	@SerializedName("cassette_number")
	private Integer cassetteNumber = null;

	/**
	 * Cassette / bin status.
	 */
	@SerializedName("cassette_status")
	private String cassetteStatus = null;

	/**
	 * Media type name.
	 */
	@SerializedName("media_name")
	private String mediaName = null;

	/**
	 * Media dimensions.
	 */
	@SerializedName("media_dimensions")
	private String mediaDimensions = null;

	/**
	 * Number of plates in cassettes.
	 */
	@SerializedName("media_amount")
	private Integer mediaAmount = null;

	/**
	 * Media counter current status level.
	 */
	@SerializedName("media_counter_status")
	private Integer mediaCounterStatus = null;

	/**
	 * Media counter display type.
	 */
	@SerializedName("media_counter_display_type")
	private CTPStatusDetail.DisplayType mediaCounterDisplayType = CTPStatusDetail.DisplayType.None;

	/**
	 * Paper bin counter status.
	 */
	@SerializedName("paper_bin_counter_status")
	private Integer paperBinCounterStatus = null;

	/**
	 * Paper bin counter amount.
	 */
	@SerializedName("paper_bin_amount")
	private Integer paperBinAmount = null;

	/**
	 * Paper bin display type.
	 */
	@SerializedName("paper_bin_counter_display_type")
	private CTPStatusDetail.DisplayType paperBinCounterDisplayType = null;

	  /**
	   * Cassette / bin number.
	   * @return cassetteNumber
	  **/
	  public Integer getCassetteNumber() {
	    return cassetteNumber;
	  }
	  public void setCassetteNumber(Integer cassetteNumber) {
	    this.cassetteNumber = cassetteNumber;
	  }

	  /**
	   * Cassette / bin status.
	   * @return cassetteStatus
	  **/
	  public String getCassetteStatus() {
	    return cassetteStatus;
	  }
	  public void setCassetteStatus(String cassetteStatus) {
	    this.cassetteStatus = cassetteStatus;
	  }

	  /**
	   * Media type name.
	   * @return mediaName
	  **/
	  public String getMediaName() {
		return mediaName;
	  }
	  public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	  }
	  /**
	  * Media dimensions.
	  * @return mediaDimensions
	 **/
	  public String getMediaDimensions() {
		return mediaDimensions;
	  }
	  public void setMediaDimensions(String mediaDimensions) {
		this.mediaDimensions = mediaDimensions;
	  }

	  /**
	   * Number of plates in cassettes.
	   * @return mediaAmount
	  **/
	  public Integer getMediaAmount() {
	    return mediaAmount;
	  }

	  public void setMediaAmount(Integer mediaAmount) {
	    this.mediaAmount = mediaAmount;
	  }

	  /**
	   * Media counter status
	   * @return mediaCounterStatus
	  **/
	  public StatusType getMediaCounterStatus() {
		  // Converts the stored integer through StatusType.getStatusType on every call; only the
		  // number is kept, so it is written to JSON as a plain integer.
		  return StatusType.getStatusType(mediaCounterStatus);
	  }

	  /**
	   * The argument must not be null, since getValue is called on it. Only the enum's integer is
	   * kept, and the getter later maps that number back.
	   */
	  public void setMediaCounterStatus(StatusType mediaCounterStatus) {
		this.mediaCounterStatus = mediaCounterStatus.getValue();
	  }


	  /**
	   * Media counter display type.
	   * @return mediaCounterDisplayType
	  **/
	  public CTPStatusDetail.DisplayType getMediaCounterDisplayType() {
		// The field starts as DisplayType.None, not null, so an instance built by the default
		// constructor, or read from JSON lacking this key, reports None.
		return mediaCounterDisplayType;
	  }

	  public void setMediaCounterDisplayType(CTPStatusDetail.DisplayType mediaCounterDisplayType) {
		this.mediaCounterDisplayType = mediaCounterDisplayType;
	  }
	  
	  /**
	   * Paper bin counter status.
	   * @return paperBinCounterStatus
	  **/
	  public StatusType getPaperBinCounterStatus() {
	    return StatusType.getStatusType(paperBinCounterStatus);
	  }

	  /**
	   * Follows the same rule as setMediaCounterStatus: a null argument fails on getValue, and
	   * only the integer is stored.
	   */
	  public void setPaperBinCounterStatus(StatusType paperBinCounterStatus) {
	    this.paperBinCounterStatus = paperBinCounterStatus.getValue();
	  }
	  
	  /**
	   * Paper bin counter amount.
	   * @return paperBinAmount
	  **/
	  public Integer getPaperBinAmount() {
	    return paperBinAmount;
	  }

	  public void setPaperBinAmount(Integer paperBinAmount) {
	    this.paperBinAmount = paperBinAmount;
	  }

	  /**
	   * Unlike the media counter display type, this field starts as null and stays null until it
	   * is set or read from JSON.
	   */
	  public CTPStatusDetail.DisplayType getPaperBinCounterDisplayType() {
		  return paperBinCounterDisplayType;
	  }
	  public void setPaperBinCounterDisplayType(CTPStatusDetail.DisplayType type) {
		  paperBinCounterDisplayType = type;
	  }

	  @Override
	  public boolean equals(Object o) {
	    if (this == o) {
	      return true;
	    }
	    // Comparing getClass rather than using instanceof means a subclass instance never equals a
	    // plain CTPMedia, which keeps equals symmetric.
	    if (o == null || getClass() != o.getClass()) {
	      return false;
	    }
	    CTPMedia ctpMedia = (CTPMedia) o;
	    // Each field is compared null-safely: two nulls match, but a null and a value do not.
	    // Status fields are compared as raw integers and display types as enum constants.
	    return (this.cassetteNumber == null ? ctpMedia.cassetteNumber == null : this.cassetteNumber.equals(ctpMedia.cassetteNumber)) &&(this.cassetteStatus == null ? ctpMedia.cassetteStatus == null : this.cassetteStatus.equals(ctpMedia.cassetteStatus)) &&(this.mediaName == null ? ctpMedia.mediaName == null : this.mediaName.equals(ctpMedia.mediaName)) &&(this.mediaDimensions == null ? ctpMedia.mediaDimensions == null : this.mediaDimensions.equals(ctpMedia.mediaDimensions)) &&(this.mediaAmount == null ? ctpMedia.mediaAmount == null : this.mediaAmount.equals(ctpMedia.mediaAmount)) &&(this.mediaCounterStatus == null ? ctpMedia.mediaCounterStatus == null : this.mediaCounterStatus.equals(ctpMedia.mediaCounterStatus)) &&(this.mediaCounterDisplayType == null ? ctpMedia.mediaCounterDisplayType == null : this.mediaCounterDisplayType.equals(ctpMedia.mediaCounterDisplayType)) &&(this.paperBinCounterStatus == null ? ctpMedia.paperBinCounterStatus == null : this.paperBinCounterStatus.equals(ctpMedia.paperBinCounterStatus)) &&(this.paperBinAmount == null ? ctpMedia.paperBinAmount == null : this.paperBinAmount.equals(ctpMedia.paperBinAmount)) &&(this.paperBinCounterDisplayType == null ? ctpMedia.paperBinCounterDisplayType == null : this.paperBinCounterDisplayType.equals(ctpMedia.paperBinCounterDisplayType));
	  }

	  @Override
	  public int hashCode() {
	    // Starts at 17 and folds in each field as 31 * result + fieldHash, with null counting as
	    // 0. With every field null the result is 17 times 31 ten times, wrapped in int arithmetic.
	    int result = 17;
	    result = 31 * result + (cassetteNumber == null ? 0: cassetteNumber.hashCode());
	    result = 31 * result + (cassetteStatus == null ? 0: cassetteStatus.hashCode());
	    result = 31 * result + (mediaName == null ? 0: mediaName.hashCode());
	    result = 31 * result + (mediaDimensions == null ? 0: mediaDimensions.hashCode());
	    result = 31 * result + (mediaAmount == null ? 0: mediaAmount.hashCode());
	    result = 31 * result + (mediaCounterStatus == null ? 0: mediaCounterStatus.hashCode());
	    result = 31 * result + (mediaCounterDisplayType == null ? 0: mediaCounterDisplayType.hashCode());
	    result = 31 * result + (paperBinCounterStatus == null ? 0: paperBinCounterStatus.hashCode());
	    result = 31 * result + (paperBinAmount == null ? 0: paperBinAmount.hashCode());
	    result = 31 * result + (paperBinCounterDisplayType == null ? 0 : paperBinCounterDisplayType.hashCode());
	    return result;
	  }

	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class CTPMedia {\n");
	    
	    sb.append("  cassetteNumber: ").append(cassetteNumber).append("\n");
	    sb.append("  cassetteStatus: ").append(cassetteStatus).append("\n");
	    sb.append("  mediaName: ").append(mediaName).append("\n");
	    sb.append("  mediaDimensions: ").append(mediaDimensions).append("\n");
	    sb.append("  mediaAmount: ").append(mediaAmount).append("\n");
	    // Prints the raw stored integer, not the StatusType that the getter returns.
	    sb.append("  mediaCounterStatus: ").append(mediaCounterStatus).append("\n");
	    sb.append("  mediaCounterDisplayType: ").append(mediaCounterDisplayType).append("\n");
	    sb.append("  paperBinCounterStatus: ").append(paperBinCounterStatus).append("\n");
	    sb.append("  paperBinAmount: ").append(paperBinAmount).append("\n");
	    sb.append("  paperBinCounterDisplayType: ").append(paperBinCounterDisplayType).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }

  /**
   * Find active media.
   * @param list List of available media to get info from.
   * @return CTPMedia
   */
	public static CTPMedia getActiveMedia(List<CTPMedia> list){

		// A null list is handled like an empty one and yields null.
		if (list != null) {
			for (CTPMedia ctpMedia : list) {
				// Putting the constant first lets an entry with a null status be skipped instead
				// of throwing. The match is exact and case-sensitive, and the first match in list
				// order wins.
				if ("InUse".equals(ctpMedia.getCassetteStatus()))
					return ctpMedia;
			}
		}
		  // Reached when no entry has the status InUse.
		  return null;
	}

}
