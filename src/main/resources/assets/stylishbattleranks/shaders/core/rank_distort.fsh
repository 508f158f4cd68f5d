#version 150

uniform sampler2D DiffuseSampler;
uniform float Time;
uniform float uBass;
uniform float uRamp;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // A small wave that grows with the bass and the rank pulse.
    vec2 wave = vec2(sin(texCoord.y * 12.0 + Time * 6.0), cos(texCoord.x * 12.0 + Time * 6.0)) * (uBass * 0.01 + uRamp * 0.02);
    vec4 color = texture(DiffuseSampler, texCoord + wave);
    fragColor = vec4(color.rgb * (1.0 + uRamp * 0.5), color.a);
}
