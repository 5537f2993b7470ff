#version 330 core
uniform mat4 Projection;
uniform mat3 InverseViewRotation;
in vec4 Flame;
in vec3 Shape;
flat out vec4 flame;
flat out vec3 shape;

void main() {
    flame = Flame;
    shape = Shape;
    float bound = length(vec2(Flame.w, Shape.x * 0.5)) * 1.1;
    vec3 centre = transpose(InverseViewRotation) * (Flame.xyz + vec3(0.0, Shape.x * 0.5, 0.0));
    vec2 corner = vec2(gl_VertexID & 1, gl_VertexID >> 1) * 2.0 - 1.0;
    float distance = length(centre);
    if (distance < bound * 1.5) {
        gl_Position = vec4(corner, 0.0, 1.0);
        return;
    }
    vec3 forward = centre / distance;
    vec3 right = normalize(cross(forward, abs(forward.y) > 0.9 ? vec3(1.0, 0.0, 0.0) : vec3(0.0, 1.0, 0.0)));
    vec3 up = cross(right, forward);
    gl_Position = Projection * vec4(forward * (distance - bound) + (right * corner.x + up * corner.y) * bound, 1.0);
}
