package unnamed;

/**
 * A line of text in a colour at a position, as a BoardCanvas draws it. An option may also carry a
 * target and data.
 */
public class Option {
	private String name;

	private int color;

	private int x;

	private int target;

	private int y;

	private Object data;

	public Option(String name, int color, int x, int y) {
		this.name = name;
		this.color = color;
		this.x = x;
		this.y = y;
		// A target of -1 marks an option without a target. hasTarget tests for it.
		target = -1;
		data = null;
	}

	public Option(String name, int color, int target, int x, int y,
			Object data) {
		this.name = name;
		this.color = color;
		this.target = target;
		this.x = x;
		this.y = y;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public int getTarget() {
		return target;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean hasTarget() {
		return target != -1;
	}
}
