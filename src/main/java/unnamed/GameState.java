/*
 * Holds a drawing as points, with one segment type between each neighbouring pair, plus a label
 * and a time, and converts it to and from comma-separated text. It is built from the editor's
 * vectors, copied from another state, or parsed from text that serialize produced. Text written by
 * serialize carries at most 13 points.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

// Serializable drawing: its points with the segment type between each two, a label and a time.
public final class GameState
{
    public String label;
    private String version;
    public Vertex[] points;

    public int[] segmentTypes;

    public Date timestamp;

    public GameState() {}

    public final String serialize()
    {
        int i;
        StringBuffer sb = new StringBuffer();

        // E.g. two segments give "1,3,x0,y0,t0,x1,y1,t1,x2,y2,label,time"; count is the number of
        // points written.
        sb.append("1").append(",").append(Math.min(this.segmentTypes.length, 12) + 1).append(",");
        // Writes each point with the type of the segment after it and stops after 12 segments; i
        // is then the index of the last point. For example, 15 segments give a count of 13 and end
        // at point 12.
        for(i = 0; (i < this.segmentTypes.length) && (i < 12); i++)
            sb.append(this.points[i].x).append(",").append(this.points[i].y).append(",").append(this.segmentTypes[i]).append(",");
        sb.append(this.points[i].x).append(",").append(this.points[i].y).append(","); // add last point
        // The label goes out as one field and parse reads it back as one token.
        sb.append(this.label).append(",").append(this.timestamp.getTime());

        return sb.toString(); // "1,count,x,y,type,...,x,y,label,time"
    }

    public GameState(Vector vertices, Vector types)
    {
        this();
        label = "";
        version = "1";
        // import vertices
        int i, vertexCount = vertices.size();
        this.points = new Vertex[vertexCount];
        for(i = 0; i < vertexCount; i++)
            this.points[i] = new Vertex(((Vertex) vertices.elementAt(i)).x - DrawingScreen.leftMargin, DrawingScreen.baselineY - ((Vertex) vertices.elementAt(i)).y); // board-relative coordinates, y pointing up
        // import segment types
        int typeCount = types.size();
        this.segmentTypes = new int[typeCount];
        for(i = 0; i < typeCount; i++)
            this.segmentTypes[i] = (Integer)types.elementAt(i);
        // Stamped with the time the state is created.
        this.timestamp = new Date();
    }

    public GameState(GameState state)
    {
        this();
        label = "";
        version = "1";

        int i, count = state.points.length;
        this.points = new Vertex[count];
        for(i = 0; i < count; i++)
            this.points[i] = new Vertex(state.points[i]);
        int typeCount = state.segmentTypes.length;
        this.segmentTypes = new int[typeCount];
        for(i = 0; i < typeCount; i++)
            this.segmentTypes[i] = state.segmentTypes[i];
        this.label = new String(state.label);
        this.version = new String(state.version);
        // The Date object is shared with the source rather than copied.
        this.timestamp = state.timestamp;
    }

    public GameState(String text)
    {
        this();
        this.label = "";
        this.version = "1";
        // These defaults remain if parse stops early or meets another version; points and
        // segmentTypes then stay null.
        this.timestamp = new Date();
        this.parse(text);
    }

    private void parse(String text)
    {
        int count, index, x, y;
        Tokenizer tok = new Tokenizer(text, ',');

        this.label = "";
        // The loop body runs once; both break and the caught exception end it.
        while(true) try {
            this.version = new String(tok.nextToken());
            if(this.version.equals("1"))
            {
                count = Integer.parseInt(tok.nextToken());
                // Guards the array sizes below against a corrupt count.
                if(count < 1 || count > text.length()) // every point takes at least one character
                    break;
                this.points = new Vertex[count];
                // A single point gives zero segments.
                this.segmentTypes = new int[count - 1];
                for(index = 0; index < count; index++)
                {
                    x = Integer.parseInt(tok.nextToken());
                    y = Integer.parseInt(tok.nextToken());
                    this.points[index] = new Vertex(x, y);
                    if(index < count - 1) // the last point has no segment type
                    {
                        x = Integer.parseInt(tok.nextToken());
                        this.segmentTypes[index] = x;
                    }
                }
                this.label = new String(tok.nextToken());
                this.timestamp = new Date(Long.parseLong(tok.nextToken()));
            }
            break;
        }catch (IndexOutOfBoundsException e) {
            break;
        }
    }
}
