/*
 * Single-line chat input that stores emoticons as placeholder characters and draws an icon over
 * each one. setText converts emoticon text through EmoticonParser and keeps one space after every
 * placeholder, while paint draws the icons and the editing methods move past or delete a
 * placeholder together with that space. The box adds its send and emoticon commands, plus the
 * optional group-members and add-contact commands, to the owning form when resumed and removes
 * them on detach. Key code -54 opens a picker built from the emoticon button list, and the chosen
 * button's id is inserted as a character.
 */
package app.registration;

import app.chatui.IconCache;
import app.emoticon.EmoticonParser;
import com.ralnerex.j2me.util.UiFactory;
import java.util.Vector;
import resources.Strings;
import ui.list.Button;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Font;
import ui.list.Form;
import ui.list.Graphics;
import ui.list.Image2;
import ui.list.Label;
import ui.list.FormItem;
import ui.list.UiThread;
import listview.ListContainer;

public final class ChatTextBox extends FormItem {
	public ChatTextBox() {
		this.uiFactory = new UiFactory();
		// One button per key character, with the character as both label and id, so a picked
		// button's id maps back to its character.
		char[] keys = keyChars;
		Vector buttons = new Vector();
		for (int i = 0; i < keys.length; ++i) {
			Button b = new Button(new DialogButton("" + keys[i], keys[i]));
			b.focusable = true;
			this.uiFactory.applyButtonColors(b);
			buttons.addElement(b);
		}
		// Passes keys.length / 5 and 5, e.g. 20 characters give 4 and 5.
		this.emoticonList = this.uiFactory.createList(buttons, keys.length / 5, 5);
		this.multiline = false;
		this.showCounter=false;
		// insertText checks this constraint bit before it capitalises the start of a sentence.
		this.constraints=0x200000;
		this.setInputModes(new String[]{"Abc","Abc"});
	}
	protected final boolean allowsNewline() { return false; }
	
	public final void select() { 
		focusGained();
	}
	protected final void focusGained() { 
		super.focusGained(); 
		this.updateDisplay();
	}

	protected final void focusLost() { 
		super.focusLost();
		this.cachedLayout = null;
		Form form=this.getForm();
		// Animation is deregistered only while the box belongs to a form.
		if(form!=null)this.deregisterAnimated();
	}
	
	protected final void onResume() { 
		super.onResume();
		this.setupCommands();
	}
	
	protected final void onDetach() { 
		super.onDetach();
		Form form=this.getForm();
		if(form!=null) {
			// Mirrors setupCommands: the optional commands are removed under the same flags that
			// added them.
			if(this.addContactAllowed) form.removeButton(this.addContactCommand);
			form.removeButton(this.sendCommand);
			form.removeButton(this.emoticonCommand);
			if(this.groupChat) form.removeButton(this.groupMembersCommand);
		}
	}
	
	public final void refreshCommands() {
		// Commands are installed only while the box is showing; otherwise onResume adds them
		// later.
		if(this.isShowing()) this.setupCommands();
	}
	
	private void setupCommands(){
		Form form =this.getForm();
		if(form!=null){
			if(this.groupChat) {
				// Each command is created once and then reused, so onDetach removes the same
				// object that was added.
				if(this.groupMembersCommand == null) {
					Strings strings = Strings.getInstance();
					String label = strings.getText("viewGroupMembers", "Show group members");
					this.groupMembersCommand = new DialogButton(label);
				}
				form.addButton(this.groupMembersCommand);
			}
			if(this.addContactAllowed) {
				if(this.addContactCommand == null) {
					Strings strings = Strings.getInstance();
					String label = strings.getText("addContactToConv", "Add contact to conversation");
					this.addContactCommand = new DialogButton(label);
				}
				form.addButton(this.addContactCommand);
			}
			if(this.emoticonCommand == null) {
				Image2 image = IconCache.getInstance().getIcon("emoticon_icon");
				this.emoticonCommand = new DialogButton("",image);
			}
			form.addButton(this.emoticonCommand);
			if(this.sendCommand == null) {
				Strings strings = Strings.getInstance();
				String label = strings.getText("send", "Send");
				this.sendCommand = new DialogButton(label);
			}
			// The send command is added with form.size() as its position.
			form.addCommand(this.sendCommand,form.size());
			
		}
	}
	
	public final DialogButton getSendCommand() { 
		return this.sendCommand;
	}
	
	public final DialogButton getEmoticonCommand() { 
		return this.emoticonCommand; 
	}
	
	public final DialogButton getGroupMembersCommand() { 
		return this.groupMembersCommand; 
	}
	
	public final DialogButton getAddContactCommand() { 
		return this.addContactCommand; 
	}
	
	public final void setAddContactAllowed(boolean value) { 
		// This reads the current groupChat value, so setGroupChat must be called first; in a group
		// chat it always stores false.
		this.addContactAllowed = !this.groupChat && value;
	}
	
	public final void setGroupChat(boolean value) { 
		this.groupChat = value; 
	}
	
	/**
	 * Returns the text with the space after each emoticon removed, e.g. with X as an emoticon
	 * character "aX b" becomes "aXb".
	 */
	public final String getTextCompacted() {
		String sText = this.text;
		StringBuffer sb = new StringBuffer(sText);
		// Walks backwards from the second-to-last character so a deletion in sb never shifts a
		// position still to be checked in sText; empty or one-character text skips the loop.
		for (int i = sText.length()-2; i >= 0; i--) {
			char ch = sText.charAt(i);
			if (this.emoticonSet.isEmoticonChar(ch)) {
				if (sText.charAt(i+1) == ' ') {
					sb.deleteCharAt(i+1);
				}
			}
		}
		return sb.toString();
	}

	public final void setText(String text) {
		super.setText(text);
		// The formatting flag blocks re-entry while the text is rewritten below; without an
		// emoticon parser the text is kept as given.
		if(this.formatting || this.emoticonSet == null) return;
		this.formatting = true;
		int oldCaretPos = this.getCaret();
		String insertString = this.emoticonSet.replaceEmoticons(this.text);
		// Replacement can change the length, so the caret moves by the difference to stay after
		// the same content.
		oldCaretPos += insertString.length() - this.text.length();
		StringBuffer sb = new StringBuffer(insertString.length());
		for (int i = 0; i < insertString.length(); i++) {
			char ch = insertString.charAt(i);
			sb.append(ch);
		    if(this.emoticonSet.isEmoticonChar(ch)) {
		      // A space is appended after every emoticon not already followed by one, including
		      // one at the very end; e.g. "aXb" with the caret at 3 becomes "aX b" with the caret
		      // at 4.
		      if((i == insertString.length() - 1) || (insertString.charAt(i + 1) != ' ')) {
		        sb.append(' ');
		        // The caret moves only when the added space falls at or before it.
		        if(i <= oldCaretPos) oldCaretPos++;
		      }
		    }
		}
		
		String result = sb.toString();
		super.setText(result);
		// Clamps a caret past the end back inside the text.
		if(oldCaretPos > result.length()) oldCaretPos = result.length() - 1;
		this.setCaret(oldCaretPos);
		this.getCaret();
		this.formatting = false;
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		g.translate(this.getX(), this.getY());
		String text = this.text;
		
		int height = this.getHeight();
        Font font = this.getStyle().font;
        int fontHeight = font.getHeight();

        // draw each emoticon image over its placeholder character
        for(int j = 0; j < text.length(); ++j) {
            char ch = text.charAt(j);
            if(this.emoticonSet.isEmoticonChar(ch)) {
            	Image2 image;
            	image = IconCache.getInstance().getIcon(ch);
                String currentText = this.text;

                int xTranslate = 0;
            	// The placeholder's left edge is the width of the text before it plus the left
            	// padding.
            	xTranslate = this.getStyle().font.widthUpTo(currentText, j);
            	int width = this.getWidth();
            	int caretIcon = this.getStyle().getPadding(this.rtl, 1);
		        Font font_ = this.getStyle().font;
		        int charWidth = 0;
		        int modeWidth = font_.stringWidth(this.modeLabel);

		        // The input-mode label takes no room when the box is unfocused, while the UI
		        // thread is busy, or when the text has a single line.
		        if((!this.isFocused()) || (UiThread.getInstance().isBusy())) {
		           modeWidth = 0;
		        }
		        
		        int caretOffset = font_.stringWidth(currentText.substring(0, Math.min(currentText.length(), this.getCaret())));

		        int caretDelta = caretIcon + caretOffset;

		        if((modeWidth > 0) && (this.lines != null) && (this.lines.length == 1)) modeWidth = 0;
		        // With wrapping on and the caret beyond the visible width, charWidth becomes a
		        // negative shift that moves the icons with the scrolled text; e.g. width 100,
		        // padding 2, no mode label and caret offset 120 give 100 - 0 - 4 - 120 - 1 = -25.
		        if((this.wrapText) && (width > (font_.getHeight() << 1)) && 
		        		(caretDelta >= width - modeWidth - caretIcon) && 
		        		(caretOffset >= this.getWidth() - modeWidth - (caretIcon << 1))) {
		        		charWidth = width - modeWidth - (caretIcon << 1) - caretOffset - 1;
		        }

                xTranslate += charWidth + caretIcon; 
                int yTranslate = (height - fontHeight) / 2;
                g.setColor(this.getStyle().backgroundColor);
                // drawChar is called in the background colour with the placeholder's width and the
                // font height, then the icon is drawn; both are centred vertically.
                g.drawChar(xTranslate, yTranslate, font.charWidth(ch), fontHeight);
                yTranslate = (height - image.getHeight()) / 2;
                g.drawImage(image, xTranslate, yTranslate);
                
            }
        }
		// Undoes the translation so later painting uses the original origin.
		g.translate(-this.getX(), -this.getY());
	}

	public final void handleKey(int key) {
		// Actions 5 and 2 pass the key to super.handleKey an extra time when an emoticon is next
		// to the caret, so together with the call at the end it is handled twice.
		switch(UiThread.getInstance().keyAction(key)) {
		case 5:
	        int curIndex = this.getCaret();
	        String currentText = this.text;
	        if(curIndex < currentText.length()) {
	            char currentChar = currentText.charAt(curIndex);
	            if(this.emoticonSet.isEmoticonChar(currentChar)) {
	              super.handleKey(key);
	            }
	        }
			break;
		case 2:
		    if(this.getCaret() > 1) {
		       // Looks two characters back, where an emoticon sits before its trailing space.
		       char currentChar = this.text.charAt(this.getCaret() - 2);
		       if(this.emoticonSet.isEmoticonChar(currentChar)) {
		         super.handleKey(key);
		       }
		    }
		    break;
		}

		// show the emoticon picker and insert the chosen one
		if(key==-54) {
			Dialog form;
			DialogButton selectedButton;
			DialogButton cancelCmd=new DialogButton( Strings.getInstance().getText("cancel", "Cancel"));
			form=UiFactory.createForm(Strings.getInstance().getText("select", "Select"));
			form.addButton( cancelCmd);
			form.add("Center",this.emoticonList);
			// Blocks until the dialog returns a button; null or cancel inserts nothing.
			selectedButton = form.showAndWait();
			if(selectedButton != null && selectedButton != cancelCmd) {
				// The selected item's button id is the emoticon character set in the constructor.
				this.insertText(String.valueOf((char)((Button)this.emoticonList.getSelectedItem()).getButton().id));
			}
		}
		
		else super.handleKey(key);
	}
	
	  public final void deleteBackward() {
		    // Text made of one emoticon and its space is cleared at once.
		    if(this.text.length() == 2 && this.emoticonSet.isEmoticonChar(this.text.charAt(0))) this.setText("");
		    else if(this.text.length() > 0) {
		      // At caret 0 the caret is moved to 1 so the first character is deleted; when that
		      // character is an emoticon the deletion runs twice, which also removes the character
		      // after it.
		      if(this.getCaret() == 0) {
		        if(this.text.length() > 1 && this.emoticonSet.isEmoticonChar(this.text.charAt(0))) {
		          this.setCaret(1);
		          super.deleteBackward();
		        }

		        this.setCaret(1);
		        super.deleteBackward();
		      } else {
		        super.deleteBackward();
		        int i = this.getCaret();
		        // Deleting the space after an emoticon also deletes the emoticon, e.g. "aX b" with
		        // the caret at 3 becomes "aXb" and then "ab".
		        if(i > 0 && this.emoticonSet.isEmoticonChar(this.text.charAt(i - 1))) super.deleteBackward();
		      }
		    }
	    }

	  public final void fireDataChanged(int start, int end) {
		    super.fireDataChanged(start, end);
		    int i = this.getCaret();
		    // A caret that lands right after an emoticon is moved one further, past its space.
		    if(i > 0 && this.emoticonSet.isEmoticonChar(this.text.charAt(i - 1))) this.setCaret(i + 1);
	    }

	  public final void insertText(String text) {
		    if((this.constraints & 0x200000) != 0 && text != null && text.length() > 0) {
		      String current = this.text;
		      int start = this.getCaret();
		      char lastChar = '.';
		      char prev;
		      // skip whitespace before the caret
		      for(; start > 0 && ((prev = current.charAt(start - 1)) == ' ' || prev == '\n' || prev == '\t' || prev == '\f' || prev == '\r'); start--) ;
		      if(current.length() > 0 && start > 0) lastChar = current.charAt(start - 1);
		      char[] array;
		      char first;
		      // At the start of the text or after '.', '!' or '?', a lowercase first letter is
		      // capitalised, e.g. inserting "ok" gives "Ok".
		      if((start == 0 || lastChar == '.' || lastChar == '!' || lastChar == '?') && Character.isLowerCase(first = (array = text.toCharArray())[0])) {
		        char ch = Character.toUpperCase(first);
		        array[0] = ch;
		        if(first != ch) text = String.valueOf(array);
		      }
		    }

		    super.insertText(text);
		 }
	  
	private UiFactory uiFactory;
	private ListContainer emoticonList;
	/**
	 * Shared parser whose isEmoticonChar decides which characters are treated as placeholders.
	 */
	private EmoticonParser emoticonSet = EmoticonParser.getInstance();
	private DialogButton sendCommand;
	private DialogButton emoticonCommand;
	private DialogButton groupMembersCommand;
	private DialogButton addContactCommand;
	/**
	 * groupChat and addContactAllowed decide which optional commands setupCommands adds and
	 * onDetach removes.
	 */
	private boolean groupChat;
	private boolean addContactAllowed;
	/**
	 * True only while setText is reformatting.
	 */
	private boolean formatting;
}
