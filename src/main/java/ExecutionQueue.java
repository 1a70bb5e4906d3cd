import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class ExecutionQueue
{
	private Vector executionQueue;
	public int currentIndex;
	
	public ExecutionQueue()
	{
		executionQueue = new Vector();
		currentIndex = 0;
	}
	
	public void printlecfile(String filename)
	{
		JFileChooser jfc = new JFileChooser(".");
		// An absolute file opens the chooser in the lesson's own folder, so Save writes over the lesson.
		jfc.setSelectedFile(new File(filename).getAbsoluteFile());
		jfc.setDialogType(JFileChooser.SAVE_DIALOG);
		if(jfc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
		{
			try(FileOutputStream out=new FileOutputStream(jfc.getSelectedFile()))
			{
				for(int i = 0 ; i < executionQueue.size() ; i++)
				{
	                            out.write((executionQueue.get(i).toString()+"\n").getBytes("UTF-8"));
					System.out.println(executionQueue.get(i).toString());
				}
			}
			catch(Exception e)
			{
				// Modal, so that it stands before the window closes.
				JOptionPane.showMessageDialog(null, "The lesson was not saved.\n" + e, "Save Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	public void appendToLast(String words)
	{
		ParsedInfo pi = getPrev();
		String symbol = pi.getSymbol();
		// Only these symbols take extra words; any other symbol leaves the entry unchanged.
		if(symbol.equals(":") || symbol.equals("!") || symbol.equals("-") 
		||symbol.equals("::"))
		{
			pi.add(words);
		}
	}





	public void print()
	{
		ParsedInfo pi;
		Debug.write(1,"");
		Debug.write(1,"***************");
		for(int i = 0; i < executionQueue.size(); i++)
		{
		try
		{
			pi = (ParsedInfo)executionQueue.get(i);
			Debug.write(1,"object " + pi.toString());
			System.out.print(pi.getSymbol() + ";");
			System.out.print(pi.getObjectName() + ";");
			Debug.write(1,pi.getActorMethod() + ";");
			System.out.print("params= " + pi.getParameters().toString());
		}
		catch(NullPointerException npe)
		{
			Debug.write(1,"count " + i);
			Debug.write(1,"Inside ExecQ " + npe.getMessage());
		}

		}
		Debug.write(1,"***************");
		Debug.write(1,"");
	}





	public void setQueue(Vector eq)
	{
		// Keeps the caller's Vector itself, so later changes to either are shared.
		executionQueue = eq;
		currentIndex = 0;
	}

	public void add(Vector eq)
	{

		for(int i = 0; i < eq.size(); i++)
			executionQueue.add(eq.get(i));

	}

	public void reset()
	{
		currentIndex = 0;
	}

	public int getIndex()
	{
		return currentIndex;
	}

	public void add(ParsedInfo pi)
	{
		executionQueue.add(pi);
	}

	public ParsedInfo getNext()
	{
		ParsedInfo pi = null;
		try
		{
			if(currentIndex < executionQueue.size())
			{
				// Returns null once the queue is exhausted.
				pi = (ParsedInfo)executionQueue.get(currentIndex++);
				if(currentIndex > executionQueue.size())
					currentIndex = executionQueue.size();
			}
		}
		catch(Exception e)
		{
			Debug.write(1,"Execution Queue error "  + e.getMessage());
		}
		return pi;
	}

	public void clear()
	{
		executionQueue.clear();
	}

	// Last entry that is neither a continuation line nor a blank line, or entry 0 when all are
	public ParsedInfo getPrev()
	{
		ParsedInfo info;
		// The queue must not be empty.
		int i = executionQueue.size()-1;
		info = (ParsedInfo) executionQueue.get(i);
		while((info.getSymbol().equals("continuation line") ||
			info.getSymbol().equals("blank line")) && i > 0)
		{
			i = i - 1;
			info = (ParsedInfo)executionQueue.get(i);
		}
		return info;
	}

	// Walks back from before the current entry to the nearest blank line
	public int getPrevFrameNo()
	{
		ParsedInfo info = null;
		// currentIndex is one past the entry last returned by getNext, so the walk starts at the
		// entry before that one, down to index 0.
		int i = getIndex() - 2;
		while( i >= 0)
                {
			if(i < executionQueue.size())
				info = (ParsedInfo)executionQueue.get(i);
			else
				info = (ParsedInfo)executionQueue.get(executionQueue.size()-1);
			if (info.getSymbol().equals("blank line"))
				break;
			i--;
		}
		// This is the first index after the blank line. With currentIndex 5 and a blank line at 2,
		// it returns 3. With no blank line found it returns 0, the start of the first frame.
		return i+1;
	}

	public ParsedInfo get(int ndx)
	{
		return (ParsedInfo)executionQueue.get(ndx);
	}

	public int size()
	{
		return executionQueue.size();
	}

	public void addAfterCurrentIndex(ParsedInfo pi)
	{
		System.out.println("adding after Current Index is " + currentIndex);
		// The insertion is the next slot, and the increment makes getNext skip it.
		executionQueue.add(currentIndex,pi);
		currentIndex++;
	}

	/**
	 * Inserts just before the entry getNext returned last, or appends when at the end. The
	 * increment keeps getNext on the same upcoming entry.
	 */
	public void addAtCurrentIndex(ParsedInfo pi) {

		System.out.println("adding after Current Index is " + (currentIndex - 1));
		if(currentIndex == executionQueue.size()) {
			executionQueue.add(currentIndex,pi);
		} else {
			executionQueue.add(currentIndex - 1,pi);
		}
		currentIndex++;
	}

	

}
