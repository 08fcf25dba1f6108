package lorveRel.belvizo.avatar.math;

/** A 2D point or direction. The methods change this vector and return it, so calls chain. */
public class Vector2 {

	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		set(v);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	public Vector2 add(float x, float y) {
		return set(this.x + x, this.y + y);
	}

	public Vector2 add(Vector2 v) {
		return add(v.x, v.y);
	}

	public Vector2 sub(float x, float y) {
		return set(this.x - x, this.y - y);
	}

	public Vector2 sub(Vector2 v) {
		return sub(v.x, v.y);
	}

	public Vector2 scl(float scalar) {
		return scl(scalar, scalar);
	}

	public Vector2 scl(float x, float y) {
		return set(this.x * x, this.y * y);
	}

	public Vector2 div(float x, float y) {
		return set(this.x / x, this.y / y);
	}

	/** Makes this vector its projection on the line of the given one. */
	public Vector2 project(Vector2 v) {
		float ratio = dot(v) / v.len2();
		return set(v.x * ratio, v.y * ratio);
	}

	public float len() {
		return (float) Math.sqrt(len2());
	}

	public float len2() {
		return x * x + y * y;
	}

	/** Makes the length 1; a zero vector stays zero. */
	public Vector2 nor() {
		float len = (float) Math.sqrt(len2());
		return len == 0 ? this : scl(1 / len);
	}

	public float dot(Vector2 v) {
		return x * v.x + y * v.y;
	}
}
