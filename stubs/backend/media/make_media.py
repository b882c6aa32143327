# Makes the stand-in backend's audio files: one second of a tone each, mono, 8 kHz, 8-bit WAV.
import math, wave

TONES = {"station1": 440, "station2": 494, "station3": 523, "station4": 587,
         "track1": 659, "track2": 698, "track3": 784, "episode1": 330, "episode2": 370}

for name, hz in TONES.items():
    with wave.open(name + ".wav", "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(128 + int(60 * math.sin(2 * math.pi * hz * i / 8000)) for i in range(8000)))

# The moments' and the videos' videos, which the app plays as HLS: each a media playlist of one
# segment, one second of silent MPEG-1 Layer III frames (mono, 44.1 kHz, 128 kbit/s; zero side info
# decodes as silence).
FRAME = bytes([0xFF, 0xFB, 0x90, 0xC4]) + bytes(417 - 4)
for name in ("moment1", "moment2", "moment3", "video1", "video2"):
    with open(name + ".mp3", "wb") as f:
        f.write(FRAME * 39)
    with open(name + ".m3u8", "w") as f:
        f.write("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
                "#EXTINF:1.0,\n%s.mp3\n#EXT-X-ENDLIST\n" % name)
