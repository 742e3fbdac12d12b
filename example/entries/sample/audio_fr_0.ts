audio_fr segment 0 audio_fr segment 0 audio_fr segment 0 audio_fr segment 0 audio_fr segment 0 audio
