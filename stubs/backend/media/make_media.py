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
