audio_fr segment 1 audio_fr segment 1 audio_fr segment 1 audio_fr segment 1 audio_fr segment 1 audio
