/*
 * ActiveAndroid model for the FlashCardDetail table: one detail entry of a flash card, tied to its
 * card by cardId and to a reading by readingId, with a display order, name, result, tips, a CSS
 * class name, and title and subtitle strings named as HTML. Only getters and setters act on it.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 闪卡详细表模型对象
 */

@Table(name = "FlashCardDetail")
public class FlashCardDetailModel extends Model {


	/**
	 * Declared long, unlike the int ids beside it, and distinct from the row id that Model.getId()
	 * returns.
	 */
	@Column(name = "cardDetailId")
	private long cardDetailId;
	
	@Column(name = "cardDetailName")
	private String cardDetailName;
	
	/**
	 * Stored as an int column; rows come back in this order only when a query sorts on it.
	 */
	@Column(name = "cardDetailOrder")
	private int cardDetailOrder;
	
	/**
	 * Links the detail to its card; a card's details are found by matching this column.
	 */
	@Column(name = "cardId")
	private int cardId;
	
	@Column(name = "cardResult")
	private String cardResult;
	
	@Column(name = "cardTips")
	private String cardTips;
	
	@Column(name = "cssClassName")
	private String cssClassName;
	
	@Column(name = "readingId")
	private int readingId;
	
	/**
	 * subTitleHtml and titleHtml are plain string columns; the class stores whatever string is
	 * set, markup included, without parsing it.
	 */
	@Column(name = "subTitleHtml")
	private String subTitleHtml;
	
	@Column(name = "titleHtml")
	private String titleHtml;

	public long getCardDetailId() {
		return cardDetailId;
	}

	public String getCardDetailName() {
		return cardDetailName;
	}

	public int getCardDetailOrder() {
		return cardDetailOrder;
	}

	public int getCardId() {
		return cardId;
	}

	public String getCardResult() {
		return cardResult;
	}

	public String getCardTips() {
		return cardTips;
	}

	public String getCssClassName() {
		return cssClassName;
	}

	public int getReadingId() {
		return readingId;
	}



	public String getSubTitleHtml() {
		return subTitleHtml;
	}

	public String getTitleHtml() {
		return titleHtml;
	}

	public void setCardDetailId(long cardDetailId) {
		this.cardDetailId = cardDetailId;
	}

	public void setCardDetailName(String cardDetailName) {
		this.cardDetailName = cardDetailName;
	}

	public void setCardDetailOrder(int cardDetailOrder) {
		this.cardDetailOrder = cardDetailOrder;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public void setCardResult(String cardResult) {
		this.cardResult = cardResult;
	}

	public void setCardTips(String cardTips) {
		this.cardTips = cardTips;
	}

	public void setCssClassName(String cssClassName) {
		this.cssClassName = cssClassName;
	}

	public void setReadingId(int readingId) {
		this.readingId = readingId;
	}


	public void setSubTitleHtml(String subTitleHtml) {
		this.subTitleHtml = subTitleHtml;
	}

	public void setTitleHtml(String titleHtml) {
		this.titleHtml = titleHtml;
	}
	
	
}
