package unnamed;

import java.util.Date;
import java.util.Vector;

// Serializable game board state: points with answer values between them.
public final class GameState
{
    public String label;
    private String version;
    public Vertex[] points;

    public int[] answers;

    public Date timestamp;

public GameState() {};

    public final String serialize()
    {
        int i;
        StringBuffer sb = new StringBuffer();

        // E.g. two answers give "1,3,x0,y0,a0,x1,y1,a1,x2,y2,label,time"; count is the number of
        // points written.
        sb.append("1").append(",").append(Math.min(this.answers.length, 12) + 1).append(",");
        // At most 12 triples are written; points needs one more entry than the triples written.
        for(i = 0; (i < this.answers.length) && (i < 12); i++)
            sb.append(this.points[i].x).append(",").append(this.points[i].y).append(",").append(this.answers[i]).append(",");
        sb.append(this.points[i].x).append(",").append(this.points[i].y).append(","); // add last point
        // label must contain no ',' or ';', since parse splits on ',' and AnswerItem on ';'.
        sb.append(this.label).append(",").append(this.timestamp.getTime());

        return sb.toString(); // "1,count,x,y,answer,...,x,y,label,time"
    }

    public GameState(Vector questionList, Vector answerList)
    {
        this();
        this.points = null;
        this.answers = null;
        label = "";
        version = "1";
        // import questions
        int qIter, acount = questionList.size();
        this.points = new Vertex[acount];
        for(qIter = 0; qIter < acount; qIter++)
            this.points[qIter] = new Vertex(((Vertex) questionList.elementAt(qIter)).x - DrawingScreen.leftMargin, DrawingScreen.baselineY - ((Vertex) questionList.elementAt(qIter)).y); // board-relative coordinates, y pointing up
        // import answers
        int ansExIter, count = answerList.size();
        this.answers = new int[count];
        for(ansExIter = 0; ansExIter < count; ansExIter++)
            this.answers[ansExIter] = (Integer)answerList.elementAt(ansExIter);
        this.timestamp = new Date();
    }

    public GameState(GameState state)
    {
        this();
        this.points = null;
        this.answers = null;
        label = "";
        version = "1";

        int qiter, count = state.points.length;
        this.points = new Vertex[count];
        for(qiter = 0; qiter < count; qiter++)
            this.points[qiter] = new Vertex(state.points[qiter]);
        int aiter, acount = state.answers.length;
        this.answers = new int[acount];
        for(aiter = 0; aiter < acount; aiter++)
            this.answers[aiter] = state.answers[aiter];
        this.label = new String(state.label);
        this.version = new String(state.version);
        // The same Date object is shared with state, not copied.
        this.timestamp = state.timestamp;
    }

    public GameState(String xml)
    {
        this();
        this.points = null;
        this.answers = null;
        this.label = "";
        this.version = "1";
        this.timestamp = new Date();
        this.parse(xml);
    }

    private void parse(String xml)
    {
        int count, index, x, y;
        Tokenizer tok = new Tokenizer(xml, ',');

        this.label = "";
        // Runs once; the loop only lets break leave from both the normal path and the catch.
        while(true) try {
            this.version = new String(tok.nextToken());
            if(this.version.equals("1"))
            {
                count = Integer.parseInt(tok.nextToken());
                if(count < 1 || count > xml.length()) // every point takes at least one character
                    break;
                this.points = new Vertex[count];
                // A single point gives zero answers.
                this.answers = new int[count - 1];
                for(index = 0; index < count; index++)
                {
                    x = Integer.parseInt(tok.nextToken());
                    y = Integer.parseInt(tok.nextToken());
                    this.points[index] = new Vertex(x, y);
                    if(index < count - 1) // the last point has no answer
                    {
                        x = Integer.parseInt(tok.nextToken());
                        this.answers[index] = x;
                    }
                }
                this.label = new String(tok.nextToken());
                this.timestamp = new Date(Long.parseLong(tok.nextToken()));
            }
            break;
        }catch (IndexOutOfBoundsException e) {
            // Running out of tokens keeps whatever was read so far; a bad number throws
            // NumberFormatException out of the constructor.
            break;
        }
    }
}
