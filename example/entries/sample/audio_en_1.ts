audio_en segment 1 audio_en segment 1 audio_en segment 1 audio_en segment 1 audio_en segment 1 audio
