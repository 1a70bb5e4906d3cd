/*
 * Holds one lesson's script as an ExecutionQueue of parsed lines, plus named bookmarks that map to
 * positions in that queue, and drives playback through the framework. play either runs a fixed
 * number of lines with lesson timing suppressed, or runs until a line's processing returns "blank
 * line", moving to the next lesson when the queue runs out. Every bookmark jump goes through reset
 * and then play, so the lines up to the target are replayed from the start. The modified flag is
 * set only by the two insertions at the current index, and it gates printlecfile.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Lesson implements ActionListener
{
  private boolean modified = false;// used for dynamic saving
  public String name;
  /**
   * Bookmark names in the order they were added, including renamed duplicates; bookmarkStore maps
   * each name to the queue size recorded when it was added.
   */
  private Vector bookmarks;
  public ExecutionQueue dialogues;
  public Hashtable bookmarkStore;
  
  private Framework framework;
  
  public Lesson(String name,Framework framework)
  {
      this.name = name;//storing lesson names
      this.framework = framework;
      bookmarks = new Vector();
      bookmarkStore = new Hashtable();
      dialogues = new ExecutionQueue();
  }
  
  public void printlecfile()
  {
      if(modified)
      dialogues.printlecfile(name);
  }
  
  public void reset()
  {
      dialogues.reset();
  }
  
  public void jumpToNextBookmark()
  {
      int currentIndex = dialogues.currentIndex;
      Enumeration values;
      // 100000 marks "nothing found"; with current index 5 and bookmarks at 3, 8 and 12, dest ends
      // at 8, and with no later bookmark the jump goes one line ahead.
      int dest = 100000;
      int temp;
      int jump;
      
      values = bookmarkStore.elements();
      while(values.hasMoreElements())
      {
          temp = ((Integer)values.nextElement()).intValue();
          if((temp > currentIndex) && (temp < dest))
          dest = temp;
      }
      if(dest == 100000)
      {
          jump = currentIndex + 1;
      }
      else
      jump = dest;
      jumpToLineNo(jump);//jumping to next bookmarked line
  }
  
  public void jumpToPreviousBookmark()
  {
      int currentIndex = dialogues.currentIndex;
      Enumeration values;
      // With no earlier bookmark dest stays 0, and play(0) runs until the next blank line rather
      // than replaying zero lines.
      int dest = 0;
      int temp;
      
      values = bookmarkStore.elements();
      while(values.hasMoreElements())
      {
          temp = ((Integer)values.nextElement()).intValue();
          if((temp < currentIndex) && (temp > dest))
          dest = temp;
      }
      jumpToLineNo(dest);//jumping to previous bookmarked line
  } 

  public void jumpToLineNo(int lineno)
  {
      reset();
      play(lineno);
  }
  
  public void play(int nlines)
  {
      ParsedInfo data;

      framework.currentLesson = this;

      data = null;

      // Execute so many lines or until next click
      if( nlines != 0 )
      {
          // Both flags are raised so the replayed lines are not timed, and they are lowered once
          // the batch finishes.
          framework.suppressTimer = true;
	  GlobalConstants.suppressTimer = true;//Stopping timing of the lesson as we are in speed mode
          while( nlines > 0 && ( data = dialogues.getNext() ) != null )
          {
              nlines--;
              data.processParsedInfo( framework.store, framework);
	  }
          framework.suppressTimer = false;
	  GlobalConstants.suppressTimer = false;//resuming timing of the lesson
      }
      // Play until next click
      else
      {
          do
          {
              // A null from getNext means the queue is exhausted, so control hands over to the
              // framework's next lesson instead of waiting for a blank line.
              data = dialogues.getNext();
              if(data == null)
              {
                  //loading next lesson
                  framework.nextLesson();
                  break;
              }
          }while(!data.processParsedInfo(framework.store, framework).equals( "blank line" ));
      }
	 
      // The GUI is shown after either branch, including after a hand-over to the next lesson.
      framework.gui.show();
  }

  public void actionPerformed( ActionEvent event )
  {
      //taking the bookmark name from the event and jumping to that checkpoint
      String actionCommand = event.getActionCommand();
      int jumpto = getLineNo(actionCommand);
      jumpToLineNo(jumpto);
  }

  public void addBookmark(String lineName)//Storing the bookmarks
  {
      int lineno;
      // The bookmark stores how many lines were queued before it, so jumping to it replays exactly
      // those lines.
      lineno = dialogues.size();
      if(bookmarkStore.get(lineName) == null)
      {
          bookmarkStore.put(lineName, new Integer(lineno));
      }
      else
      {
          lineName = lineName+lineno;
          bookmarkStore.put(lineName, new Integer(lineno));
      }
      bookmarks.add(lineName);
  }
  
  public int getLineNo(String name)//searching for bookmark
  {
      Object result;
      int returnvalue;
      result = bookmarkStore.get(name);//searching in storage
      if(result == null)
      {
          Notifier.showError("Execution Error","The Specified BookMark is not present");
          // A missing bookmark yields 0, which makes the jump play until the next blank line from
          // the start.
          returnvalue = 0;
      }
      else
      returnvalue = ((Integer)result).intValue();
      return returnvalue;
  }
  
  public Vector getBookmarkNames()
  {
      // Returns a new Vector, so callers cannot reorder or change the stored names.
      Vector result = new Vector();
      for(int i = 0; i < bookmarks.size(); i++)
      result.add(bookmarks.get(i));
      return result;
  }
  
  public void setDialogues(ExecutionQueue value)
  {
      dialogues = value;
  }
  
  public ExecutionQueue getDialogues()
  {
      return dialogues;
  }
  
  public String getName()
  {
      return name;
  }
  
  public void add(ParsedInfo data)
  {
      dialogues.add(data);
  }
  
    public void appendToLast(String data) 
    {
	dialogues.appendToLast(data);
    }

    public void vAddToExecutionQAfterCurrentIndex(ParsedInfo pParsedInfo) 
    {
	// Inserting while playing changes the script, so printlecfile will write it out.
	modified = true;

	dialogues.addAfterCurrentIndex(pParsedInfo);
    }

    public void vAddToExecutionQAtCurrentIndex(ParsedInfo pParsedInfo) 
    {
	modified = true;

	dialogues.addAtCurrentIndex(pParsedInfo);
    }

}
