audio_en segment 2 audio_en segment 2 audio_en segment 2 audio_en segment 2 audio_en segment 2 audio
