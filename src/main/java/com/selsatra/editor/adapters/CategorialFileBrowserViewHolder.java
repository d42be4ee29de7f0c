/*
 * Holds one file card, its name text and the FileModel it shows. The browser adapter tags each
 * card with its holder and tags each row with the array of holders, so reused rows and click
 * handlers can reach the model behind a card.
 */
package com.selsatra.editor.adapters;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selsatra.editor.model.FileModel;

public class CategorialFileBrowserViewHolder {

	TextView textView;
	CardView cardView;
	FileModel fileModel;

	public CategorialFileBrowserViewHolder(CardView cv, TextView tv) {
		textView = tv;
		cardView = cv;
	}

    public CategorialFileBrowserViewHolder(CardView cv, TextView tv, FileModel fileModel) {
        textView = tv;
        cardView = cv;
        this.fileModel = fileModel;
    }

    public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public CardView getCardView() {
		return cardView;
	}

	public void setCardView(CardView cardV) {
		this.cardView = cardV;
	}

    public FileModel getFileModel() {
        return fileModel;
    }

    /**
     * Set to null by the adapter for unused card slots, so those cards' holders carry no model.
     */
    public void setFileModel(FileModel fileModel) {
        this.fileModel = fileModel;
    }
}
