audio_en segment 0 audio_en segment 0 audio_en segment 0 audio_en segment 0 audio_en segment 0 audio
