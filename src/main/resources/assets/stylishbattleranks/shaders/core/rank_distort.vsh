#version 150

in vec3 Position;

uniform mat4 ProjMat;
uniform vec2 OutSize;
uniform vec2 Offset;

out vec2 texCoord;

void main() {
    gl_Position = ProjMat * vec4(Position.xy + Offset, 0.0, 1.0);
    texCoord = Position.xy / OutSize;
}
