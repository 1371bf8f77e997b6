package unnamed;

/**
 * The getters do not return the field of the same name. getValue returns target, getTarget returns
 * weight, and getWeight returns value, so callers rely on these pairings.
 */
public class Option {
	private String name;

	private int target;

	private int range;

	private int weight;

	private int value;

	private Object data;

	public Option(String name, int tbid, int range, int value) {
		this.name = name;
		this.target = tbid;
		this.range = range;
		this.value = value;
		// A weight of -1 marks an option without a target. hasTarget tests for it.
		weight = -1;
		data = null;
	}

	public Option(String name, int tbid, int target, int range, int value,
			Object data) {
		this.name = name;
		// The constructor parameter named target is stored in weight, which getTarget returns.
		this.target = tbid;
		this.weight = target;
		this.range = range;
		this.value = value;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return target;
	}

	public int getTarget() {
		return weight;
	}

	public int getRange() {
		return range;
	}

	public int getWeight() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean hasTarget() {
		return weight != -1;
	}
}
